package com.belredor.smart.util;

import cn.bmob.v3.exception.BmobException;

public class BmobUtil {

    /**
     * A readable message for Bmob's error code; other codes give Bmob's own message.
     */
    public static String getErrorMsg(BmobException e) {
        switch (e.getErrorCode()) {
            case 101:
                return "用户名或密码错误";
            case 202:
                return "该账号已注册";
            default:
                return e.getMessage();
        }
    }
}
