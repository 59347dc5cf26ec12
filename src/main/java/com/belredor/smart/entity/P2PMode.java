package com.belredor.smart.entity;

/**
 * P2P message header: {"mode":3,"size":"0057"} is 24 bytes, so the field order (mode, size) stays.
 */
public class P2PMode {
    private int mode;
    private String size;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
