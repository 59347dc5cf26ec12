/*
 * Returns strings from resources through the application context.
 */
package com.belredor.smart.util;

import com.belredor.smart.application.BaseApplication;

/**
 * 里面都是Resources关联的函数
 */
public class ResourcesUtil {


    //获取资源里面的字符串
    public static String getString(int stringID){

        // Zero is never a valid resource ID, so it gives null without a lookup.
        if(stringID == 0) return null;
        return BaseApplication.getInstance().getString(stringID);
    }







}
