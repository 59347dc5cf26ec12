package com.belredor.smart.util;

import com.google.gson.Gson;

/**
 * Bean <-> JSON with Gson. Fields are written in declaration order, without spaces.
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static String bean2String(Object bean) {
        return gson.toJson(bean);
    }

    /**
     * @return the bean, or null when the text doesn't parse
     */
    public static <T> T getBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            LogUtil.i("JSON解析失败：" + e.getMessage());
            return null;
        }
    }
}
