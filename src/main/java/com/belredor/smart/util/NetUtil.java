/*
 * Reads the active network from ConnectivityManager and the current SSID from WifiManager, and
 * returns booleans or the bare SSID.
 */
package com.belredor.smart.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.belredor.smart.application.BaseApplication;

/**
 * Network state: connected at all, over Wi-Fi, and the Wi-Fi's name.
 */
public class NetUtil {

    public static boolean isConnect() {
        // Uses the application instance, so no caller context is needed; having no active network
        // counts as not connected.
        NetworkInfo info = getActiveNetworkInfo(BaseApplication.getInstance());
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Checks only the network type, not whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @return the SSID without the quotes the system puts round it
     */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // Example: "\"Home\"" becomes "Home"; a null, unquoted or single-character value comes
        // back unchanged.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; both callers treat that as false.
        return manager.getActiveNetworkInfo();
    }
}
