package com.belredor.smart.util;

import cn.bmob.v3.BmobUser;

/**
 * Login state from Bmob's current user, and whether the P2P SDK has finished starting.
 */
public class AccountUtil {

    // Set by MainActivity's worker thread, read by LampActivity
    private static volatile boolean initP2pSdk;

    public static boolean isLogin() {
        return BmobUser.getCurrentUser() != null;
    }

    public static void setInitP2pSdk(boolean init) {
        initP2pSdk = init;
    }

    public static boolean isInitP2pSdk() {
        return initP2pSdk;
    }
}
