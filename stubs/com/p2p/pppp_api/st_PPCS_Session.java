/*
 * Stand-in for the PPCS SDK's session info (filled by PPCS_APIs.PPCS_Check), not the real thing.
 */
package com.p2p.pppp_api;

public class st_PPCS_Session {
    String remoteIP;
    int remotePort;
    int mode;

    public String getRemoteIP() {
        return remoteIP;
    }

    public int getRemotePort() {
        return remotePort;
    }

    /** 0 for a direct P2P link, otherwise relay. */
    public int getMode() {
        return mode;
    }
}
