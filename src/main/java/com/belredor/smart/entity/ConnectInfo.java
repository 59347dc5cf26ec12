/*
 * Plain holder for the settings of one P2P connection test: a device ID, a mode written as text,
 * an init string, a count and a time, and an optional wakeup key with three address slots.
 */
package com.belredor.smart.entity;

/**
 * P2P连接测试参数 (P2PConnectFragment)
 */
public class ConnectInfo {
    private String did;
    /**
     * Kept as hex text, and no member here parses it into a number.
     */
    private String modeHex;
    private String initString;
    /**
     * Both ints read 0 until set. ConnectTask takes a count and a time of the same types; there, a
     * count of 0 tries no connection and a time of 0 leaves no gap.
     */
    private int count;
    private int time;
    private String wakeupKey;
    /**
     * Each address slot is a separate field and stays null until set, so an unused slot reads null
     * rather than empty.
     */
    private String ip1;
    private String ip2;
    private String ip3;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getModeHex() {
        return modeHex;
    }

    public void setModeHex(String modeHex) {
        this.modeHex = modeHex;
    }

    public String getInitString() {
        return initString;
    }

    public void setInitString(String initString) {
        this.initString = initString;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getWakeupKey() {
        return wakeupKey;
    }

    public void setWakeupKey(String wakeupKey) {
        this.wakeupKey = wakeupKey;
    }

    public String getIp1() {
        return ip1;
    }

    public void setIp1(String ip1) {
        this.ip1 = ip1;
    }

    public String getIp2() {
        return ip2;
    }

    public void setIp2(String ip2) {
        this.ip2 = ip2;
    }

    public String getIp3() {
        return ip3;
    }

    public void setIp3(String ip3) {
        this.ip3 = ip3;
    }
}
