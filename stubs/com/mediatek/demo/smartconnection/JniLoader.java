/*
 * Stand-in for the Wi-Fi smart connection native library, not the real thing. Start sends
 * "<ssid>\n<password>" (UTF-8) by UDP to the device stand-in on loopback, port from the system
 * property smartconnection.port (default 7000), again and again until Stop. Versions are its own.
 */
package com.mediatek.demo.smartconnection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class JniLoader {
    public static final String PORT_PROPERTY = "smartconnection.port";
    public static final int DEFAULT_PORT = 7000;
    private static final int DEFAULT_INTERVAL = 500; // ms

    private int interval = DEFAULT_INTERVAL;
    private DatagramSocket socket;

    /** Nothing native to load. */
    public static int LoadLib() {
        return 0;
    }

    public int GetProtoVersion() {
        return 1;
    }

    public int GetLibVersion() {
        return 0;
    }

    /** Nothing to prepare: the stand-in sends plain UDP. */
    public int InitSmartConnection(String bssid, byte[] key, int flag1, int flag2, int flag3) {
        return 0;
    }

    /** Gap between sends in ms; 0 and 0 keep the default. */
    public int SetSendInterval(int packetInterval, int roundInterval) {
        int gap = packetInterval + roundInterval;
        interval = gap > 0 ? gap : DEFAULT_INTERVAL;
        return 0;
    }

    public synchronized int StartSmartConnection(String ssid, String password, String custom) {
        StopSmartConnection();
        try {
            socket = new DatagramSocket();
        } catch (IOException e) {
            return -1;
        }
        byte[] data = (ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
        final DatagramSocket s = socket;
        final DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(),
                Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!s.isClosed()) {
                        s.send(packet);
                        Thread.sleep(interval);
                    }
                } catch (IOException | InterruptedException ignored) {
                    // stopped
                }
            }
        });
        sender.setDaemon(true);
        sender.start();
        return 0;
    }

    public synchronized int StopSmartConnection() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        return 0;
    }
}
