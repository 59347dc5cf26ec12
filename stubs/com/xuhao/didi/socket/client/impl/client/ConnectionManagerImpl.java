// A stand-in for the OkSocket client library (com.xuhao.didi, not served): not the real thing.
package com.xuhao.didi.socket.client.impl.client;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * A TCP connection framed as 4-byte big-endian body length, then the body. Connecting, writing
 * and pulses run on one worker thread, reading on its own thread; callbacks come on the main thread.
 */
public class ConnectionManagerImpl implements IConnectionManager {
    private final ConnectionInfo info;
    private final List<SocketActionAdapter> adapters = new CopyOnWriteArrayList<>();
    private final PulseManager pulseManager = new PulseManager(this);
    private ScheduledExecutorService io;
    private Socket socket;

    public ConnectionManagerImpl(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public synchronized void connect() {
        if (io != null) {
            return;
        }
        final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "OkSocket-io");
            t.setDaemon(true);
            return t;
        });
        io = worker;
        worker.execute(() -> {
            Socket s = new Socket();
            try {
                // An empty ip resolves to loopback.
                s.connect(new InetSocketAddress(info.getIp(), info.getPort()), 10000);
            } catch (IOException e) {
                synchronized (this) {
                    if (io == worker) {
                        io = null;
                    }
                }
                worker.shutdown();
                deliver(a -> a.onSocketConnectionFailed(info, "action_connection_failed", e));
                return;
            }
            synchronized (this) {
                if (io != worker) {
                    closeQuietly(s);
                    return;
                }
                socket = s;
            }
            deliver(a -> a.onSocketConnectionSuccess(info, "action_connection_success"));
            Thread reader = new Thread(() -> read(s), "OkSocket-reader");
            reader.setDaemon(true);
            reader.start();
        });
    }

    @Override
    public void disconnect() {
        close(null);
    }

    @Override
    public IConnectionManager send(ISendable sendable) {
        execute(() -> {
            if (write(sendable)) {
                deliver(a -> a.onSocketWriteResponse(info, "action_write_response", sendable));
            }
        });
        return this;
    }

    @Override
    public IConnectionManager registerReceiver(SocketActionAdapter adapter) {
        adapters.add(adapter);
        return this;
    }

    @Override
    public IConnectionManager unRegisterReceiver(SocketActionAdapter adapter) {
        adapters.remove(adapter);
        return this;
    }

    @Override
    public PulseManager getPulseManager() {
        return pulseManager;
    }

    void sendPulse(IPulseSendable pulse) {
        if (write(pulse)) {
            deliver(a -> a.onPulseSend(info, pulse));
        }
    }

    synchronized ScheduledFuture<?> schedule(Runnable task, long periodMs) {
        return io == null ? null : io.scheduleAtFixedRate(task, 0, periodMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Ends the connection once; e is the cause, null when asked for.
     */
    void close(Exception e) {
        Socket s;
        synchronized (this) {
            if (io == null) {
                return;
            }
            io.shutdownNow();
            io = null;
            s = socket;
            socket = null;
        }
        pulseManager.dead();
        if (s != null) {
            closeQuietly(s);
            deliver(a -> a.onSocketDisconnection(info, "action_disconnection", e));
        }
    }

    private synchronized void execute(Runnable task) {
        if (io != null) {
            io.execute(task);
        }
    }

    private boolean write(ISendable sendable) {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null) {
            return false;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write(sendable.parse());
            out.flush();
            return true;
        } catch (IOException e) {
            close(e);
            return false;
        }
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                // This stub always reads a 4-byte big-endian length header and allocates the body
                // at whatever size it gives, with no upper limit. The real OkSocket takes the
                // header length, byte order and maximum read size from its options and reader
                // protocol.
                byte[] body = new byte[ByteBuffer.wrap(head).getInt()];
                in.readFully(body);
                OriginalData data = new OriginalData(head, body);
                deliver(a -> a.onSocketReadResponse(info, "action_read_response", data));
            }
        } catch (IOException e) {
            close(e);
        }
    }

    private void deliver(Consumer<SocketActionAdapter> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SocketActionAdapter adapter : adapters) {
                callback.accept(adapter);
            }
        });
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
