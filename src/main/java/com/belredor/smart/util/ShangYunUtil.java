/*
 * Holds connection constants for the PPCS P2P library and formats its API version as text.
 */
package com.belredor.smart.util;

import com.p2p.pppp_api.PPCS_APIs;

public class ShangYunUtil {

   public static final String DID = "YOUR_DID";
   public static final String INIT_STRING = "YOUR_INIT_STRING";
   public static final String API_LICENSE = "YOUR_API_LICENSE";
   public static final String CRC_KEY = "YOUR_CRC_KEY";

    public static String getVersion() {
        int ver = PPCS_APIs.ms_verAPI;

        // ms_verAPI packs four bytes with the highest first; 0x04030201, for example, gives
        // 4.3.2.1.
        int ver0 = (ver >> 24) & 0xFF;
        int ver1 = (ver >> 16) & 0xFF;
        int ver2 = (ver >> 8) & 0xFF;
        int ver3 = ver & 0xFF;

        return String.format("尚云P2P_SDK版本： %d.%d.%d.%d\n", ver0, ver1, ver2, ver3);
    }
}
