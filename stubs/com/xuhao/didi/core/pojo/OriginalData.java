// A stand-in for the OkSocket client library (com.xuhao.didi, not served): not the real thing.
package com.xuhao.didi.core.pojo;

/**
 * One frame read from the socket: the 4 header bytes and the body bytes.
 */
public class OriginalData {
    private byte[] headBytes;
    private byte[] bodyBytes;

    public OriginalData(byte[] headBytes, byte[] bodyBytes) {
        this.headBytes = headBytes;
        this.bodyBytes = bodyBytes;
    }

    public byte[] getHeadBytes() {
        return headBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
