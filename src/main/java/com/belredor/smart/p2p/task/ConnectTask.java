/*
 * Drives a repeated P2P connection test on the calling thread. Each attempt calls PPCS_Connect,
 * checks the session and logs its address and route, waits out the gap, then closes the session.
 * The gap waits on a lock that stopConnect notifies, so another thread can cut it short and end
 * the loop through the running flag, which isConnect exposes.
 */
package com.belredor.smart.p2p.task;

import android.os.Handler;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.util.List;

/**
 * P2P连接测试: count attempts to the DID with the mode byte. Each session is held for time
 * seconds, the gap before the next attempt, then closed; stopConnect ends the run early.
 */
public class ConnectTask extends BaseTask {
    private byte mode;
    private int count;
    private int time;
    private String wakeupKey;
    private List<String> ipList;
    /** True from creation until the run ends, so a stop before the run begins holds. */
    private volatile boolean running = true;
    private final Object lock = new Object();

    public ConnectTask(Handler handler, String did, byte mode, int count, int time) {
        // The short form passes an empty wakeup key and a null IP list, so the wakeup log line is
        // skipped.
        this(handler, did, mode, count, time, "", null);
    }

    public ConnectTask(Handler handler, String did, byte mode, int count, int time, String wakeupKey,
                       List<String> ipList) {
        super(handler, did);
        this.mode = mode;
        this.count = count;
        this.time = time;
        this.wakeupKey = wakeupKey;
        this.ipList = ipList;
    }

    /**
     * 阻塞执行 count 次连接
     */
    public void connectDevCount() {
        log("DID：" + did + " 接入模式：" + mode + " 次数：" + count + " 间隔：" + time + "秒");
        if (wakeupKey.length() > 0) {
            log("WakeupKey：" + wakeupKey + " IP：" + ipList);
        }
        for (int i = 1; i <= count && running; i++) {
            log("第" + i + "次连接...");
            int sessionId = PPCS_APIs.PPCS_Connect(did, mode, UDP_Port);
            if (sessionId >= 0) {
                st_PPCS_Session sInfo = new st_PPCS_Session();
                if (PPCS_APIs.PPCS_Check(sessionId, sInfo) == PPCS_APIs.ERROR_PPCS_SUCCESSFUL) {
                    log("连接成功 远程地址：" + sInfo.getRemoteIP() + ":" + sInfo.getRemotePort()
                            + " Mode：" + (sInfo.getMode() == 0 ? "P2P" : "RLY") + " SessionId：" + sessionId);
                }
            } else {
                // A negative result is a PPCS error code, and getErrorMessage turns it into its
                // constant name.
                log("连接失败（" + sessionId + "） 详细信息：" + getErrorMessage(sessionId));
            }
            waitGap();
            if (sessionId >= 0) {
                PPCS_APIs.PPCS_Close(sessionId);
                log("断开连接 SessionId：" + sessionId);
            }
        }
        running = false;
        log("连接测试结束");
    }

    private void waitGap() {
        synchronized (lock) {
            try {
                // Waits against a fixed end time in a loop, so an early wakeup resumes with only
                // the time left. With time 5 and a wake at 2 s, it waits the remaining 3000 ms. A
                // time of 0 skips the wait, since left starts at 0.
                long end = System.currentTimeMillis() + time * 1000L;
                for (long left = time * 1000L; running && left > 0; left = end - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
                // With the interrupt flag restored, later calls to wait throw at once, so the
                // remaining attempts run without gaps.
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isConnect() {
        return running;
    }

    public void stopConnect() {
        synchronized (lock) {
            running = false;
            // running is set and notifyAll is called under the lock, so a thread inside wait wakes
            // and sees running false at once.
            lock.notifyAll();
        }
    }
}
