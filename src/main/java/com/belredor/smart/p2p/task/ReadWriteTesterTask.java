/*
 * Runs a blocking data-channel test. It checks the mode, connects, and writes ten 1 KB blocks; in
 * write-read mode it reads each block back and compares it, stopping at the first error. After a
 * successful connect the session is closed before the result is logged, and one summary line gives
 * byte totals and elapsed time.
 */
package com.belredor.smart.p2p.task;

import android.content.Context;
import android.os.Handler;

import com.p2p.pppp_api.PPCS_APIs;

import java.util.Arrays;

/**
 * P2P读写测试 on the data channel, which the device echoes. rwMode (spinner position):
 * 0 写入并读回 (each block read back and compared), 1 只写入.
 */
public class ReadWriteTesterTask extends BaseTask {
    private static final byte MODE_WRITE_READ = 0;
    private static final byte MODE_WRITE = 1;
    /** 数据通道 */
    public static final byte CH_DATA = 1;
    private static final int BLOCK = 1024;
    private static final int ROUNDS = 10;
    private static final int READ_TIMEOUT = 3000; // ms

    private byte rwMode;

    public ReadWriteTesterTask(Context context, Handler handler, String did, byte rwMode) {
        super(handler, did);
        this.rwMode = rwMode;
    }

    /**
     * 阻塞: connect, run the test, close
     */
    public void readWriteTest() {
        if (rwMode != MODE_WRITE_READ && rwMode != MODE_WRITE) {
            log("未知测试模式：" + rwMode);
            return;
        }
        log("开始连接 DID：" + did);
        int sessionId = PPCS_APIs.PPCS_Connect(did, (byte) 1, UDP_Port);
        if (sessionId < 0) {
            log("连接失败（" + sessionId + "） 详细信息：" + getErrorMessage(sessionId));
            return;
        }
        log("连接成功 SessionId：" + sessionId + " 测试模式：" + (rwMode == MODE_WRITE ? "只写入" : "写入并读回"));
        long start = System.currentTimeMillis();
        int written = 0;
        int read = 0;
        String error = null;
        for (int r = 0; r < ROUNDS && error == null; r++) {
            byte[] data = new byte[BLOCK];
            for (int i = 0; i < BLOCK; i++) {
                // Each round's pattern is shifted by the round number and wraps through the byte
                // cast. In round 2 the bytes run 2, 3, 4, and so on, and byte 254 is 256, which
                // becomes 0. So a block echoed from an earlier round fails the compare.
                data[i] = (byte) (r + i);
            }
            int ret = PPCS_APIs.PPCS_Write(sessionId, CH_DATA, data, BLOCK);
            if (ret < 0) {
                error = "写入错误：" + ret + " " + getErrorMessage(ret);
                break;
            }
            // Counts what PPCS_Write reports, which may be less than BLOCK.
            written += ret;
            if (rwMode == MODE_WRITE) {
                log("第" + (r + 1) + "轮 写入：" + ret + " 字节");
                continue;
            }
            byte[] back = new byte[BLOCK];
            int[] size = {BLOCK};
            ret = PPCS_APIs.PPCS_Read(sessionId, CH_DATA, back, size, READ_TIMEOUT);
            read += size[0];
            log("第" + (r + 1) + "轮 写入：" + BLOCK + " 字节 读取：" + size[0] + " 字节");
            if (ret < 0) {
                error = "读取错误：" + ret + " " + getErrorMessage(ret);
            } else if (!Arrays.equals(data, back)) {
                error = "读回数据不一致";
            }
        }
        PPCS_APIs.PPCS_Close(sessionId);
        // The elapsed time covers every round and the close, measured from just after the connect.
        long ms = System.currentTimeMillis() - start;
        if (error != null) {
            log("测试失败 " + error);
        } else {
            log("测试成功 写入：" + written + " 字节 读取：" + read + " 字节 用时：" + ms + "ms");
        }
    }
}
