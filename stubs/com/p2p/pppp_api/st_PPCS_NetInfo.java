/*
 * Stand-in for the PPCS SDK's network info (filled by PPCS_APIs.PPCS_NetworkDetect), not the
 * real thing.
 */
package com.p2p.pppp_api;

public class st_PPCS_NetInfo {
    String myLanIP;
    int flagServerHello;

    public String getMyLanIP() {
        return myLanIP;
    }

    /** 1 when the meeting place answered. */
    public int getFlagServerHello() {
        return flagServerHello;
    }
}
