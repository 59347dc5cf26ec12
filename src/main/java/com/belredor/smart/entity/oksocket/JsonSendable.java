package com.belredor.smart.entity.oksocket;

import com.belredor.smart.util.JsonUtil;
import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A bean sent as its JSON: 4-byte big-endian body length, then the UTF-8 JSON body.
 */
public abstract class JsonSendable implements ISendable {

    @Override
    public byte[] parse() {
        byte[] body = JsonUtil.bean2String(this).getBytes(Charset.forName("utf-8"));
        return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
    }
}
