// A stand-in for the OkSocket client library (com.xuhao.didi, not served): not the real thing.
package com.xuhao.didi.socket.client.sdk.client.action;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;

/**
 * Connection, read, write and pulse callbacks, all delivered on the main thread. Override what you need.
 */
public abstract class SocketActionAdapter {

    public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
    }

    public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
    }

    public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
    }

    public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
    }

    public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
    }

    public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
    }
}
