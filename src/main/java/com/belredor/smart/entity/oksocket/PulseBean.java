package com.belredor.smart.entity.oksocket;

import com.belredor.smart.util.JsonUtil;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Heartbeat: {"cmd":14}.
 */
public class PulseBean implements IPulseSendable {
    private int cmd = 14;

    /**
     * 4-byte big-endian body length, then the UTF-8 JSON body.
     */
    @Override
    public byte[] parse() {
        byte[] body = JsonUtil.bean2String(this).getBytes(Charset.forName("utf-8"));
        return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
    }
}
