/*
 * Heartbeat packet. JsonSendable frames its JSON behind a 4-byte length prefix.
 */
package com.belredor.smart.entity.oksocket;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

/**
 * Heartbeat: {"cmd":14}.
 */
public class PulseBean extends JsonSendable implements IPulseSendable {
    private int cmd = 14;
}
