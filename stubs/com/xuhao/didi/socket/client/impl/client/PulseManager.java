// A stand-in for the OkSocket client library (com.xuhao.didi, not served): not the real thing.
package com.xuhao.didi.socket.client.impl.client;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

import java.io.IOException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Heartbeat: pulse() sends the pulse now and then every oksocket.pulse.ms ms (default 5000); feed()
 * acknowledges one. More than 5 pulses left unfed end the connection.
 */
public class PulseManager {
    private static final int MAX_UNFED = 5;
    private final ConnectionManagerImpl manager;
    private final AtomicInteger unfed = new AtomicInteger();
    private IPulseSendable sendable;
    private ScheduledFuture<?> task;

    PulseManager(ConnectionManagerImpl manager) {
        this.manager = manager;
    }

    public synchronized PulseManager setPulseSendable(IPulseSendable sendable) {
        this.sendable = sendable;
        return this;
    }

    public synchronized void pulse() {
        dead();
        if (sendable == null) {
            return;
        }
        final IPulseSendable pulse = sendable;
        task = manager.schedule(() -> {
            if (unfed.incrementAndGet() > MAX_UNFED) {
                manager.close(new IOException("pulse not fed"));
                return;
            }
            manager.sendPulse(pulse);
        }, Long.getLong("oksocket.pulse.ms", 5000));
    }

    public void feed() {
        unfed.updateAndGet(n -> Math.max(0, n - 1));
    }

    synchronized void dead() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
        unfed.set(0);
    }
}
