// A stand-in for the OkSocket client library (com.xuhao.didi, not served): not the real thing.
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.impl.client.ConnectionManagerImpl;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

public class OkSocket {

    /**
     * Opens the channel for this address; connect() on the manager starts the connection.
     */
    public static IConnectionManager open(ConnectionInfo info) {
        return new ConnectionManagerImpl(info);
    }
}
