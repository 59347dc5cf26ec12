/*
 * Wraps device-side PPCS calls as separate steps, each logging its result through the handler.
 * initAll and deinitAll start and stop the library, networkDetect reports the local address and
 * server reply, listenDevCount accepts count sessions in turn, and loginStatusCheck reports server
 * login. Nothing here enforces an order between the steps.
 */
package com.belredor.smart.p2p.task;

import android.content.Context;
import android.os.Handler;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_NetInfo;

/**
 * 设备端多设备监听: init, network detect, then count listens under the API licence.
 */
public class ListenTask extends BaseTask {
    private static final int LISTEN_TIMEOUT = 60; // 秒

    private String apiLicense;
    private int count;

    public ListenTask(Context context, Handler handler, String did, String apiLicense, int count) {
        super(handler, did);
        this.apiLicense = apiLicense;
        this.count = count;
    }

    public void deinitAll() {
        int ret = PPCS_APIs.PPCS_DeInitialize();
        log("PPCS_DeInitialize：" + ret + " " + getErrorMessage(ret));
    }

    public void initAll(String initString) {
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        int ret = PPCS_APIs.PPCS_Initialize(initString.getBytes());
        log("PPCS_Initialize：" + ret + " " + getErrorMessage(ret));
    }

    public void networkDetect() {
        st_PPCS_NetInfo netInfo = new st_PPCS_NetInfo();
        int ret = PPCS_APIs.PPCS_NetworkDetect(netInfo, UDP_Port);
        if (ret < 0) {
            log("网络检测失败：" + ret + " " + getErrorMessage(ret));
            return;
        }
        log("网络检测 本地IP：" + netInfo.getMyLanIP() + " 服务器响应：" + (netInfo.getFlagServerHello() == 1 ? "是" : "否"));
    }

    /**
     * 阻塞 依次监听 count 次, stops at the first failure
     */
    public void listenDevCount() {
        for (int i = 1; i <= count; i++) {
            log("第" + i + "次监听 DID：" + did);
            // Each call blocks for up to LISTEN_TIMEOUT seconds, so with count 5 the run can take
            // about five minutes.
            int sessionId = PPCS_APIs.PPCS_Listen(did, LISTEN_TIMEOUT, UDP_Port, (byte) 1, apiLicense);
            if (sessionId < 0) {
                log("监听失败（" + sessionId + "） 详细信息：" + getErrorMessage(sessionId));
                return;
            }
            log("监听成功 SessionId：" + sessionId);
            // Each accepted session is closed straight away, so the loop only shows that a peer
            // connected; no data is exchanged.
            PPCS_APIs.PPCS_Close(sessionId);
        }
    }

    /**
     * @return 登录状态 1 已登录服务器, 0 未登录
     */
    public int loginStatusCheck() {
        byte[] status = new byte[1];
        int ret = PPCS_APIs.PPCS_LoginStatus_Check(status);
        log("登录状态：" + status[0] + " (" + getErrorMessage(ret) + ")");
        // The status byte is returned even when the call fails; then it holds the array's initial
        // 0 unless the library wrote to it.
        return status[0];
    }
}
