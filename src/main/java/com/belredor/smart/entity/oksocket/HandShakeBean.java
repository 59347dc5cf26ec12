package com.belredor.smart.entity.oksocket;

/**
 * Handshake sent once connected: {"cmd":54,"handshake":...}.
 */
public class HandShakeBean extends JsonSendable {
    private int cmd = 54;
    private String handshake = "Hello";
}
