// A stand-in for the OkSocket client library (com.xuhao.didi, not served): not the real thing.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.impl.client.PulseManager;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

/**
 * One connection: connect and disconnect, send frames, callbacks, heartbeat.
 */
public interface IConnectionManager {
    void connect();

    void disconnect();

    IConnectionManager send(ISendable sendable);

    IConnectionManager registerReceiver(SocketActionAdapter adapter);

    IConnectionManager unRegisterReceiver(SocketActionAdapter adapter);

    PulseManager getPulseManager();
}
