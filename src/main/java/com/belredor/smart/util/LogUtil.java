/*
 * Writes any object to the log at info level under one fixed tag; the empty-string concatenation
 * turns null into the text null.
 */
package com.belredor.smart.util;

import android.util.Log;

public class LogUtil {

    public static void i(Object obj){
        Log.i("打印日志", "" + obj);
    }
}
