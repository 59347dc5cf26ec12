/*
 * Listens for UDP datagrams on port 9999 in a background thread and logs each one as UTF-8 text.
 * The loop runs while stopReceiver is false; the field is volatile so the worker thread sees a
 * change made on another thread.
 */
package com.belredor.smart.util;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class ReceiveUtil {

    
    private DatagramSocket socket;
    private DatagramPacket packet;
    private volatile boolean stopReceiver;

    private static final int PHONE_PORT = 9999;
    String filePath = "/sdcard/AIUI/devices.txt";


    private void receiveMessage() {
        new Thread() {
            @Override
            public void run() {

                try {
                    socket = new DatagramSocket(PHONE_PORT);
                } catch (SocketException e) {
                    e.printStackTrace();
                    return; // no socket to read from
                }
                byte[] buffer = new byte[1024];
                // One packet and one 1024-byte buffer are reused for every receive, so a datagram
                // longer than 1024 bytes is cut short.
                packet = new DatagramPacket(buffer, buffer.length);

                while (!stopReceiver) {
                    try {
                        socket.receive(packet);
                        // Only getLength bytes are decoded, because the rest of the reused buffer
                        // can still hold bytes from a longer earlier datagram.
                        String str = new String(packet.getData(), 0, packet.getLength(), "utf-8");
                        Log.e("udp_receiver", "收到的内容为：" + str);
                    } catch (IOException e) {
                        // A failed receive is logged and the loop tries again.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
