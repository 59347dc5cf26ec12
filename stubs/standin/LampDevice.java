/*
 * Stand-in for the lamp (a device), not the real thing. Registers its DIDs with the P2P stand-in
 * (com.p2p.pppp_api) and answers LampEvent commands the way ReadWriteTask speaks: a 24-byte
 * P2PMode header, then the JSON body; replies carry the word lamp. Keeps power and brightness,
 * raises cmd 110 (sensor alarm) on cmd 4, echoes the data channel for ReadWriteTesterTask, and
 * answers the Wi-Fi smart connection (JniLoader stand-in, UDP port smartconnection.port) with
 * "DID<did>\0" by UDP to port 6000 of the sender.
 * Run: java -cp <classes>:<gson.jar> standin.LampDevice [DID...]  (default RTOS-000495-BYYYD)
 * In process: LampDevice.start(dids) / LampDevice.stop().
 */
package standin;

import com.belredor.smart.entity.LampEvent;
import com.belredor.smart.entity.P2PMode;
import com.belredor.smart.p2p.task.BaseTask;
import com.belredor.smart.p2p.task.ReadWriteTesterTask;
import com.google.gson.Gson;
import com.mediatek.demo.smartconnection.JniLoader;
import com.p2p.pppp_api.PPCS_APIs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LampDevice {
    public static final String DEFAULT_DID = "RTOS-000495-BYYYD";
    private static final int HEADER_SIZE = 24;
    private static final int APP_PORT = 6000; // AddDeviceMtkActivity's PhonePort
    private static final Gson gson = new Gson();
    private static LampDevice device;

    private final String[] dids;
    private final Set<Integer> sessions = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;
    private DatagramSocket udp;
    private int power;
    private int brightness = 100;

    public static void main(String[] args) {
        start(args.length > 0 ? args : new String[]{DEFAULT_DID});
    }

    public static synchronized void start(String... dids) {
        if (device == null) {
            device = new LampDevice(dids);
        }
    }

    public static synchronized void stop() {
        if (device != null) {
            device.close();
            device = null;
        }
    }

    private LampDevice(String[] dids) {
        this.dids = dids;
        for (final String did : dids) {
            int ret = PPCS_APIs.Standin_Register(did);
            System.out.println("LampDevice register " + did + ": " + ret);
            new Thread(() -> listen(did)).start();
        }
        try {
            udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.getInteger(JniLoader.PORT_PROPERTY, JniLoader.DEFAULT_PORT)));
            new Thread(this::smartConnection).start();
        } catch (IOException e) {
            System.out.println("LampDevice smart connection off: " + e);
        }
    }

    private void close() {
        running = false;
        for (String did : dids) {
            PPCS_APIs.Standin_Unregister(did);
        }
        if (udp != null) {
            udp.close();
        }
        for (int sid : sessions) {
            PPCS_APIs.PPCS_Close(sid);
        }
    }

    private void listen(String did) {
        while (running) {
            final int sid = PPCS_APIs.Standin_Listen(did, 1000);
            if (sid >= 0) {
                System.out.println("LampDevice " + did + " session " + sid);
                sessions.add(sid);
                new Thread(() -> serve(sid)).start();
                new Thread(() -> echo(sid)).start();
            } else if (sid != PPCS_APIs.ERROR_PPCS_TIME_OUT) {
                return;
            }
        }
    }

    /** Commands on CH_CMD: header, body, then the answer. */
    private void serve(int sid) {
        try {
            byte[] header = new byte[HEADER_SIZE];
            while (running) {
                int[] size = {HEADER_SIZE};
                int ret = PPCS_APIs.PPCS_Read(sid, BaseTask.CH_CMD, header, size, 1000);
                if (ret == PPCS_APIs.ERROR_PPCS_TIME_OUT && size[0] == 0) {
                    continue;
                }
                if (ret != PPCS_APIs.ERROR_PPCS_SUCCESSFUL) {
                    break;
                }
                P2PMode mode = gson.fromJson(new String(header, StandardCharsets.UTF_8), P2PMode.class);
                byte[] body = new byte[Integer.parseInt(mode.getSize())];
                size[0] = body.length;
                if (PPCS_APIs.PPCS_Read(sid, BaseTask.CH_CMD, body, size, 3000) != PPCS_APIs.ERROR_PPCS_SUCCESSFUL) {
                    break;
                }
                String text = new String(body, StandardCharsets.UTF_8);
                System.out.println("LampDevice read: " + text);
                LampEvent answer = answer(gson.fromJson(text, LampEvent.class));
                if (answer != null) {
                    write(sid, gson.toJson(answer));
                }
            }
        } catch (RuntimeException e) {
            System.out.println("LampDevice bad message: " + e);
        } finally {
            sessions.remove(sid);
            PPCS_APIs.PPCS_Close(sid);
        }
    }

    private void write(int sid, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        P2PMode mode = new P2PMode();
        mode.setMode(3);
        mode.setSize(String.format("%04d", body.length));
        byte[] header = gson.toJson(mode).getBytes(StandardCharsets.UTF_8);
        PPCS_APIs.PPCS_Write(sid, BaseTask.CH_CMD, header, header.length);
        PPCS_APIs.PPCS_Write(sid, BaseTask.CH_CMD, body, body.length);
        System.out.println("LampDevice write: " + json);
    }

    /** The answer to one command; null for none. */
    private synchronized LampEvent answer(LampEvent in) {
        LampEvent out = new LampEvent();
        switch (in.getCmd()) {
            case 1:
                power = in.getPower();
                brightness = in.getBrightness();
                // fall through: answer with the state
            case 0:
                out.setCmd(1);
                out.setPower(power);
                out.setBrightness(brightness);
                out.setMessage("lamp state");
                return out;
            case 2:
                in.setMessage("lamp timing set");
                return in;
            case 3:
                in.setMessage("lamp twinkle set");
                return in;
            case 4:
                out.setCmd(110);
                out.setMessage("lamp sensor alarm");
                return out;
            case 404:
                return null; // the user left
            default:
                out.setCmd(-1);
                out.setMessage("lamp unknown cmd " + in.getCmd());
                return out;
        }
    }

    /** Sends back whatever comes on the data channel. */
    private void echo(int sid) {
        byte[] buf = new byte[4096];
        while (running) {
            int[] size = {buf.length};
            int ret = PPCS_APIs.PPCS_Read(sid, ReadWriteTesterTask.CH_DATA, buf, size, 100);
            if (size[0] > 0) {
                PPCS_APIs.PPCS_Write(sid, ReadWriteTesterTask.CH_DATA, buf, size[0]);
            }
            if (ret != PPCS_APIs.ERROR_PPCS_SUCCESSFUL && ret != PPCS_APIs.ERROR_PPCS_TIME_OUT) {
                return;
            }
        }
    }

    /** "<ssid>\n<password>" in, "DID<did>\0" out to the sender's port 6000. */
    private void smartConnection() {
        byte[] buf = new byte[1024];
        try {
            while (running) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                String ssid = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).split("\n")[0];
                System.out.println("LampDevice Wi-Fi: " + ssid);
                byte[] reply = ("DID" + dids[0] + "\0").getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(reply, reply.length, packet.getAddress(), APP_PORT));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }
}
