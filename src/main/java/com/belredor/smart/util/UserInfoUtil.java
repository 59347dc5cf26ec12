/*
 * Stores the signed-in user's details in the private preference file user_info through static put
 * and get pairs. init must run first, because sp and editor start as null. One shared Editor
 * serves every write, and each write is committed at once. logoutAccount removes the seven keys
 * the setters write and leaves any other key in the file. The last three getters return fixed
 * values and read no storage.
 */
package com.belredor.smart.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class UserInfoUtil {
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = sp.edit();
    }


    /**
     * 登出的时候清空个人信息
     */
    public static void logoutAccount(){

        // Only the keys listed here are removed.
        List<String> keys = new ArrayList<>();
        keys.add("UserId");
        keys.add("certification");
        keys.add("bike_deposit");
        keys.add("MobilePhone");
        keys.add("token");

        keys.add("city_code");
        keys.add("UserInfo");


        // commit runs once per key, so logging out performs seven separate writes.
        for(String key : keys){
            editor.remove(key);
            editor.commit();
        }

    }

    // 存用户Id
    public static void putUserId(int mUserId) {
        editor.putInt("UserId", mUserId);
        editor.commit();
    }

    // 用户Id
    public static int getUserId() {
        // Returns 0 when no ID is stored, including after logoutAccount.
        return sp.getInt("UserId", 0);
    }


    // 存是否认证过了
    public static void putCertification(boolean certification) {
        editor.putBoolean("certification", certification);
        editor.commit();
    }

    // 是否认证过了
    public static boolean getCertification() {
        return sp.getBoolean("certification", false);
    }

    // 存是否 保证金
    public static void putBikeDeposit(boolean mBikeDeposit) {
        editor.putBoolean("bike_deposit", mBikeDeposit);
        editor.commit();
    }

    // 是否 保证金 ？
    public static boolean getBikeDeposit() {
        return sp.getBoolean("bike_deposit", false);
    }


    //存手机号码
    public static void putMobilePhone(String mobilePhone) {
        editor.putString("MobilePhone", mobilePhone);
        editor.commit();
    }

    //获取手机号码
    public static String getMobilePhone() {
        return sp.getString("MobilePhone", null);
    }



    //存token
    public static void putToken(String token) {
        editor.putString("token", token);
        editor.commit();
    }

    //获取token
    public static String getToken() {
        // Missing keys give different defaults: token and city code give an empty string, while
        // phone number and user info give null.
        return sp.getString("token", "");
    }


    //存cityCode
    public static void putCityCode(String mCityCode) {
        editor.putString("city_code", mCityCode);
        editor.commit();
    }

    //获取cityCode
    public static String getCityCode() {
        return sp.getString("city_code", "");
    }




    //存用户信息  对象保存
    public static void putUserInfo(String userInfo) {
        // The user record is stored as one string and getUserInfo returns it unchanged.
        editor.putString("UserInfo", userInfo);
        editor.commit();
    }

    //获取用户信息 json
    public static String getUserInfo() {
        return sp.getString("UserInfo", null);
    }


    //默认设备标识
    public static String getDeviceFlag(){

        return "USER";
    }

    //默认角色
    public static String getUserRole(){
        return "1";
    }


    //默认厂商
    public static String getVendorId(){
        return "QHYS";
    }
}
