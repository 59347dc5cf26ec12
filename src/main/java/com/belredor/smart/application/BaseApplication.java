package com.belredor.smart.application;

import android.app.Application;

import com.belredor.smart.util.SharePreferenceUtil;
import com.belredor.smart.util.UserInfoUtil;

/**
 * App object: keeps the instance for the static utils and sets up the preference stores first.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharePreferenceUtil.init(this);
        UserInfoUtil.init(this);
    }
}
