package com.belredor.smart.entity.oksocket;

import com.belredor.smart.util.JsonUtil;
import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A typed message: {"cmd":15,"data":...}. Any cmd but 54 and 14 is shown when it comes back.
 */
public class MsgDataBean implements ISendable {
    private int cmd = 15;
    private String data;

    public MsgDataBean(String data) {
        this.data = data;
    }

    /**
     * 4-byte big-endian body length, then the UTF-8 JSON body.
     */
    @Override
    public byte[] parse() {
        byte[] body = JsonUtil.bean2String(this).getBytes(Charset.forName("utf-8"));
        return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
    }
}
