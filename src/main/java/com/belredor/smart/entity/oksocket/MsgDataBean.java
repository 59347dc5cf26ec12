package com.belredor.smart.entity.oksocket;

/**
 * A typed message: {"cmd":15,"data":...}. Any cmd but 54 and 14 is shown when it comes back.
 */
public class MsgDataBean extends JsonSendable {
    private int cmd = 15;
    private String data;

    public MsgDataBean(String data) {
        this.data = data;
    }
}
