/*
 * Stand-in for the PPCS P2P SDK (a native library that can't be had), not the real thing.
 * Devices and clients meet on loopback: a device registers its DID as a file in a folder (system
 * property ppcs.dir, default <java.io.tmpdir>/ppcs) holding the local TCP port where it takes
 * sessions; PPCS_Connect looks the DID up there. Each write goes over that socket as
 * channel byte, 4-byte length, bytes. PPCS_Listen needs an API licence and is always refused.
 * Standin_Register, Standin_Listen and Standin_Unregister are extra entry points, not in the real
 * SDK: the device side of the stand-in programs (standin.LampDevice).
 */
package com.p2p.pppp_api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PPCS_APIs {
    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_ALREADY_INITIALIZED = -2;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_ID = -4;
    public static final int ERROR_PPCS_INVALID_PARAMETER = -5;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_FAIL_TO_RESOLVE_NAME = -7;
    public static final int ERROR_PPCS_INVALID_PREFIX = -8;
    public static final int ERROR_PPCS_ID_OUT_OF_DATE = -9;
    public static final int ERROR_PPCS_NO_RELAY_SERVER_AVAILABLE = -10;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPCS_SESSION_CLOSED_TIMEOUT = -13;
    public static final int ERROR_PPCS_SESSION_CLOSED_CALLED = -14;
    public static final int ERROR_PPCS_REMOTE_SITE_BUFFER_FULL = -15;
    public static final int ERROR_PPCS_USER_LISTEN_BREAK = -16;
    public static final int ERROR_PPCS_MAX_SESSION = -17;
    public static final int ERROR_PPCS_UDP_PORT_BIND_FAILED = -18;
    public static final int ERROR_PPCS_USER_CONNECT_BREAK = -19;
    public static final int ERROR_PPCS_SESSION_CLOSED_INSUFFICIENT_MEMORY = -20;
    public static final int ERROR_PPCS_INVALID_APILICENSE = -21;
    public static final int ERROR_PPCS_FAIL_TO_CREATE_THREAD = -22;

    /** The stand-in's own version, one byte a part: 1.0.0.0. */
    public static final int ms_verAPI = 0x01000000;

    private static final int CHANNELS = 8;
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<String, ServerSocket> devices = new ConcurrentHashMap<>();
    private static final AtomicInteger nextHandle = new AtomicInteger();
    private static volatile boolean initialized;

    /** The init string is taken as given; the stand-in needs no servers from it. */
    public static synchronized int PPCS_Initialize(byte[] initString) {
        if (initialized) {
            return ERROR_PPCS_ALREADY_INITIALIZED;
        }
        initialized = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Closes every session PPCS_Connect opened. */
    public static synchronized int PPCS_DeInitialize() {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        for (Map.Entry<Integer, Session> e : sessions.entrySet()) {
            if (e.getValue().client) {
                PPCS_Close(e.getKey());
            }
        }
        initialized = false;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** The LAN address is loopback; the server answers when the meeting folder is usable. */
    public static int PPCS_NetworkDetect(st_PPCS_NetInfo netInfo, int udpPort) {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        File dir = dir();
        dir.mkdirs();
        netInfo.myLanIP = InetAddress.getLoopbackAddress().getHostAddress();
        netInfo.flagServerHello = dir.isDirectory() && dir.canWrite() ? 1 : 0;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** A device registered by this process counts as logged in. */
    public static int PPCS_LoginStatus_Check(byte[] loginStatus) {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        loginStatus[0] = (byte) (devices.isEmpty() ? 0 : 1);
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Needs an API licence, which the stand-in never accepts. */
    public static int PPCS_Listen(String myID, int timeoutSec, int udpPort, byte enableInternet, String apiLicense) {
        return ERROR_PPCS_INVALID_APILICENSE;
    }

    /** The local UDP port is not used: sessions run over TCP on loopback. */
    public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        try {
            byte[] port = Files.readAllBytes(new File(dir(), did).toPath());
            Socket socket = new Socket(InetAddress.getLoopbackAddress(),
                    Integer.parseInt(new String(port, StandardCharsets.UTF_8).trim()));
            return open(socket, true);
        } catch (IOException | NumberFormatException e) {
            return ERROR_PPCS_DEVICE_NOT_ONLINE;
        }
    }

    /** Mode 0 (P2P): every session is a direct loopback link. */
    public static int PPCS_Check(int sessionHandle, st_PPCS_Session sessionInfo) {
        Session s = sessions.get(sessionHandle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        sessionInfo.remoteIP = s.socket.getInetAddress().getHostAddress();
        sessionInfo.remotePort = s.socket.getPort();
        sessionInfo.mode = 0;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Returns the count written. */
    public static int PPCS_Write(int sessionHandle, byte channel, byte[] dataBuf, int dataSizeToWrite) {
        Session s = sessions.get(sessionHandle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (channel < 0 || channel >= CHANNELS) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        try {
            synchronized (s.out) {
                s.out.writeByte(channel);
                s.out.writeInt(dataSizeToWrite);
                s.out.write(dataBuf, 0, dataSizeToWrite);
                s.out.flush();
            }
            return dataSizeToWrite;
        } catch (IOException e) {
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
    }

    /**
     * Waits up to timeoutMs for dataSize[0] bytes of the channel. dataSize[0] then holds the count
     * read: all of them gives SUCCESSFUL, fewer gives TIME_OUT (or SESSION_CLOSED_REMOTE when none
     * came and the peer has gone). A lost session also answers only after the wait, so a read loop
     * never spins.
     */
    public static int PPCS_Read(int sessionHandle, byte channel, byte[] dataBuf, int[] dataSize, int timeoutMs) {
        int want = Math.min(dataSize[0], dataBuf.length);
        dataSize[0] = 0;
        if (channel < 0 || channel >= CHANNELS) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        Session s = sessions.get(sessionHandle);
        if (s == null) {
            sleep(timeoutMs);
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        synchronized (s) {
            ByteArrayOutputStream in = s.in[channel];
            long end = System.currentTimeMillis() + timeoutMs;
            try {
                for (long left = timeoutMs; in.size() < want && left > 0; left = end - System.currentTimeMillis()) {
                    s.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] all = in.toByteArray();
            int n = Math.min(want, all.length);
            System.arraycopy(all, 0, dataBuf, 0, n);
            in.reset();
            in.write(all, n, all.length - n);
            dataSize[0] = n;
            if (n == want) {
                return ERROR_PPCS_SUCCESSFUL;
            }
            return s.closedRemote && n == 0 ? ERROR_PPCS_SESSION_CLOSED_REMOTE : ERROR_PPCS_TIME_OUT;
        }
    }

    public static int PPCS_Close(int sessionHandle) {
        Session s = sessions.remove(sessionHandle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        try {
            s.socket.close();
        } catch (IOException ignored) {
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Stand-in device side: writes the DID and its port into the meeting folder. */
    public static synchronized int Standin_Register(String did) {
        if (devices.containsKey(did)) {
            return ERROR_PPCS_SUCCESSFUL;
        }
        try {
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            File dir = dir();
            dir.mkdirs();
            Files.write(new File(dir, did).toPath(),
                    String.valueOf(server.getLocalPort()).getBytes(StandardCharsets.UTF_8));
            devices.put(did, server);
            return ERROR_PPCS_SUCCESSFUL;
        } catch (IOException e) {
            return ERROR_PPCS_UDP_PORT_BIND_FAILED;
        }
    }

    /**
     * Stand-in device side: waits up to timeoutMs for a client of the registered DID. Returns the
     * session handle, TIME_OUT, or USER_LISTEN_BREAK when the DID is not (or no longer) registered.
     */
    public static int Standin_Listen(String did, int timeoutMs) {
        ServerSocket server = devices.get(did);
        if (server == null) {
            return ERROR_PPCS_USER_LISTEN_BREAK;
        }
        try {
            server.setSoTimeout(timeoutMs);
            return open(server.accept(), false);
        } catch (SocketTimeoutException e) {
            return ERROR_PPCS_TIME_OUT;
        } catch (IOException e) {
            return ERROR_PPCS_USER_LISTEN_BREAK;
        }
    }

    /** Stand-in device side: takes the DID off the meeting folder; clients then find it offline. */
    public static synchronized void Standin_Unregister(String did) {
        ServerSocket server = devices.remove(did);
        if (server != null) {
            new File(dir(), did).delete();
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static File dir() {
        return new File(System.getProperty("ppcs.dir",
                new File(System.getProperty("java.io.tmpdir"), "ppcs").getPath()));
    }

    private static int open(Socket socket, boolean client) throws IOException {
        int handle = nextHandle.getAndIncrement();
        sessions.put(handle, new Session(socket, client));
        return handle;
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(Math.max(ms, 0));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** One session: a reader thread sorts incoming bytes into per-channel buffers. */
    private static class Session {
        final Socket socket;
        final boolean client;
        final DataOutputStream out;
        final ByteArrayOutputStream[] in = new ByteArrayOutputStream[CHANNELS];
        boolean closedRemote;

        Session(Socket socket, boolean client) throws IOException {
            this.socket = socket;
            this.client = client;
            this.out = new DataOutputStream(socket.getOutputStream());
            for (int i = 0; i < CHANNELS; i++) {
                in[i] = new ByteArrayOutputStream();
            }
            final DataInputStream din = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            int channel = din.readUnsignedByte();
                            byte[] data = new byte[din.readInt()];
                            din.readFully(data);
                            synchronized (Session.this) {
                                in[channel].write(data, 0, data.length);
                                Session.this.notifyAll();
                            }
                        }
                    } catch (IOException e) {
                        synchronized (Session.this) {
                            closedRemote = true;
                            Session.this.notifyAll();
                        }
                    }
                }
            });
            reader.setDaemon(true);
            reader.start();
        }
    }
}
