/*
 * Connects to a device over a PPCS session, sends framed messages and reads replies on a
 * background thread. connect opens the session and, on success, starts readData; writeData calls
 * connect first when no session is open. Each write sends a JSON header carrying mode 3 and the
 * body length, then the body itself. The writer and the reader thread share sessionId and
 * readDataSize: a received header sets the size of the next read buffer, and received lamp events
 * are posted to the default EventBus.
 */
package com.belredor.smart.p2p.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belredor.smart.entity.LampEvent;
import com.belredor.smart.entity.P2PMode;
import com.belredor.smart.util.JsonUtil;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import org.greenrobot.eventbus.EventBus;

public class ReadWriteTask extends BaseTask {
    private Context context;
    private String did;
    /**
     * A value of -1 means no session is open; writeData reconnects while it is negative.
     */
    private int sessionId = -1;
    /**
     * Capacity of the next read buffer. The reader thread rewrites it after each successful read
     * and falls back to 24.
     */
    private int readDataSize = 24;

    public ReadWriteTask(Context context, Handler handler, String did) {
        super(handler, did);
        this.context = context;
        this.did = did;
    }

    public void connect() {
        log("开始连接设备端");
        //建立连接
        sessionId = PPCS_APIs.PPCS_Connect(did, (byte) 1, UDP_Port);
        if (sessionId >= 0) {
            //返回大于等于0表示连接成功
            log("连接设备成功");
            //获取详细信息
            st_PPCS_Session sInfo = new st_PPCS_Session();
            if (PPCS_APIs.PPCS_Check(sessionId, sInfo) == PPCS_APIs.ERROR_PPCS_SUCCESSFUL) {
                String addr = sInfo.getRemoteIP() + ":" + sInfo.getRemotePort();
                String mode = "P2P";
                // Any nonzero mode reported by PPCS_Check is logged as relay, and zero as direct
                // P2P.
                if (sInfo.getMode() != 0) {
                    mode = "RLY";
                }
                log("远程地址：" + addr);
                log("Mode：" + mode);
                log("SessionId：" + sessionId);
            }

            // Every successful call to connect starts its own reader thread on the current
            // sessionId.
            readData();
        } else {
            if (sessionId < 0) {
                // A connect break is logged without closing the session; every other failure closes
                // it.
                if (sessionId == PPCS_APIs.ERROR_PPCS_USER_CONNECT_BREAK) {
                    log("连接被中断");
                } else {
                    log("连接失败（" + sessionId + "） 详细信息：" + getErrorMessage(sessionId));
                    //关闭连接
                    PPCS_APIs.PPCS_Close(sessionId);
                }
            }
        }
    }

    /**
     * Accepts only one to four digits with a positive value, so "0057" gives 57. Null, "0000",
     * "12345" or any non-digit text gives the default 24.
     */
    private int parseReadSize(String size) {
        if (size != null && size.matches("\\d{1,4}")) {
            int value = Integer.parseInt(size);
            if (value > 0) {
                return value;
            }
        }
        return 24;
    }

    /**
     * Splits the int big-endian, so 258 gives {0, 0, 1, 2}.
     */
    public byte[] intToByteArray(int i) {
        byte[] result = new byte[4];
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    /**
     * 写入数据
     */
    public boolean writeData(String msg) {
        try {
            // Connects lazily. If connect still leaves a negative sessionId, nothing is written.
            if (sessionId < 0) {
                connect();
                if (sessionId < 0) {
                    return false;
                }
            }

            P2PMode mode = new P2PMode();
            mode.setMode(3);
            // The header announces the body length in bytes as four zero-padded digits, e.g. a
            // 57-byte message gives "0057".
            mode.setSize(String.format("%04d", msg.getBytes().length));

            byte[] dataW = JsonUtil.bean2String(mode).getBytes();
            int ret = PPCS_APIs.PPCS_Write(sessionId, CH_CMD, dataW, dataW.length);

            if (ret < 0) {
                //发送出现错误
                log("写入错误：" + ret + "," + getErrorMessage(ret));
                return false;
            } else {
                log("写入成功 状态码：" + ret + " 写入数据：" + JsonUtil.bean2String(mode));
            }

            // An interrupt during this pause is caught below and reported as a failed write.
            Thread.sleep(100);

            dataW = msg.getBytes();
            ret = PPCS_APIs.PPCS_Write(sessionId, CH_CMD, dataW, dataW.length);

            if (ret < 0) {
                //发送出现错误
                log("写入错误：" + ret + "," + getErrorMessage(ret));
                return false;
            } else {
                log("写入成功 状态码：" + ret + " 写入数据：" + msg);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public void readData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a read error other than a timeout ends this loop.
                while (true) {
                    byte[] dataR = new byte[readDataSize];
                    int[] pSize = new int[1];
                    pSize[0] = readDataSize;
                    // pSize passes the buffer capacity. The last argument is the read timeout.
                    int nRet = PPCS_APIs.PPCS_Read(sessionId, CH_CMD, dataR, pSize, 200);
                    // Decodes the whole buffer whatever the read returned, so any unfilled tail
                    // stays as zero characters in the string.
                    String content = new String(dataR);
                    if (nRet < 0) {
                        Log.e("错误日志", "出现错误：" + nRet + "," + getErrorMessage(nRet) + "," + content);
                        // Only a read timeout leaves the session open; any other error ends reading.
                        if (nRet != PPCS_APIs.ERROR_PPCS_TIME_OUT) {
                            break;
                        }
                    } else {
                        content = new String(dataR);
                        log("读取成功 状态码：" + nRet + " 读取数据：" + content);
                        // A header containing "mode" sizes the next buffer to its announced body
                        // length. For example, "0057" makes the next read take 57 bytes. Any other
                        // content resets the size to 24.
                        if (content.contains("mode")) {
                            P2PMode data = JsonUtil.getBean(content, P2PMode.class);
                            readDataSize = data != null ? parseReadSize(data.getSize()) : 24;
                        } else {
                            readDataSize = 24;
                        }
                        // Content can match both checks, so a lamp event is still posted after the
                        // read size has been reset.
                        if (content.contains("lamp")) {
                            LampEvent lampEvent = JsonUtil.getBean(content, LampEvent.class);
                            if (lampEvent != null) { // text that is no lamp event is only logged
                                EventBus.getDefault().post(lampEvent);
                            }
                        }
                    }
                }

            }
        }).start();
    }
}
