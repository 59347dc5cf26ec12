/*
 * Static access to the private preference file SharePreference. init must run before any other
 * method, because sp and editor stay null until then. One Editor made in init serves every put,
 * and each put commits at once. For a missing key the getters return 0, false or null.
 */
package com.belredor.smart.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        sp = context.getSharedPreferences("SharePreference", Context.MODE_PRIVATE);
        editor = sp.edit();
    }


    public static boolean isExist(String keyName) {

        // Tells a stored 0, false or null apart from a key that was never written, which the
        // getters cannot do.
        return sp.contains(keyName);
    }

    // 存int值得
    public static void putInt(String keyName, int value) {
        editor.putInt(keyName, value);
        editor.commit();
    }

    public static int getInt(String keyName) {

        return sp.getInt(keyName, 0);
    }


    // 存boolean
    public static void putBoolean(String keyName, boolean value) {

        editor.putBoolean(keyName, value);
        editor.commit();
    }

    public static boolean getBoolean(String keyName) {
        return sp.getBoolean(keyName, false);
    }


    // 存字符串
    public static void putString(String keyName, String value) {
        editor.putString(keyName, value);
        editor.commit();
    }

    public static String getString(String keyName) {
        return sp.getString(keyName, null);
    }

}
