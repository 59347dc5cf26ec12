package com.belredor.smart.p2p.task;

import android.os.Handler;

import com.p2p.pppp_api.PPCS_APIs;

import java.lang.reflect.Field;

/**
 * P2P任务基类: log lines go to the screen's handler as Message what 0.
 */
public class BaseTask {
    /** 0: the SDK picks the local UDP port */
    public static final int UDP_Port = 0;
    /** 指令通道 */
    public static final byte CH_CMD = 0;

    protected Handler handler;
    protected String did;

    public BaseTask(Handler handler, String did) {
        this.handler = handler;
        this.did = did;
    }

    protected void log(String text) {
        handler.obtainMessage(0, text).sendToTarget();
    }

    /**
     * The name of a PPCS error code, e.g. -6 gives ERROR_PPCS_DEVICE_NOT_ONLINE.
     */
    public static String getErrorMessage(int code) {
        for (Field field : PPCS_APIs.class.getFields()) {
            try {
                if (field.getName().startsWith("ERROR_PPCS_") && field.getInt(null) == code) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return "UNKNOWN_ERROR";
    }
}
