package com.belredor.smart.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belredor.smart.application.BaseApplication;

/**
 * The app's own package, version name and version code from its manifest.
 */
public class AppInfoUtil {

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getPackageName() {
        return BaseApplication.getInstance().getPackageName();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return BaseApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
