package com.belredor.smart.util;

public class ByteUtil {

    /**
     * One byte as two upper-case hex digits, e.g. 126 -> "7E".
     */
    public static String byteToHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /**
     * Two hex digits back to the byte, e.g. "7E" -> 126.
     */
    public static byte hexToByte(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }
}
