// A stand-in for the OkSocket client library (com.xuhao.didi, not served): not the real thing.
package com.xuhao.didi.socket.client.sdk.client;

/**
 * Where to connect. An empty ip means loopback.
 */
public class ConnectionInfo {
    private String ip;
    private int port;

    public ConnectionInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
