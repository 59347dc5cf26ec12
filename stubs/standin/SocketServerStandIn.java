// A stand-in for the socket server OkSocketActivity talks to: not the real thing.
// Frames are a 4-byte big-endian body length, then a UTF-8 JSON body. It answers the handshake
// (cmd 54) and each pulse (cmd 14), and echoes every other frame.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocketServerStandIn {

    private static final Pattern CMD = Pattern.compile("\"cmd\"\\s*:\\s*(\\d+)");
    private static ServerSocket server;

    /**
     * Port from -Dsocket.standin.port (default 8080), on loopback.
     */
    public static void main(String[] args) throws IOException {
        int port = start(Integer.getInteger("socket.standin.port", 8080));
        System.out.println("SocketServerStandIn listening on loopback port " + port);
    }

    /**
     * Starts listening on loopback; port 0 takes a free one. Returns the port.
     */
    public static synchronized int start(int port) throws IOException {
        final ServerSocket s = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        server = s;
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = s.accept();
                    Thread t = new Thread(() -> serve(client), "SocketServerStandIn-client");
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }, "SocketServerStandIn");
        acceptor.start();
        return s.getLocalPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
    }

    private static void serve(Socket client) {
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                String json = new String(body, StandardCharsets.UTF_8);
                System.out.println("SocketServerStandIn got " + json);
                Matcher m = CMD.matcher(json);
                String cmd = m.find() ? m.group(1) : "";
                if (cmd.equals("54")) {
                    body = "{\"cmd\":54,\"handshake\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
                } else if (cmd.equals("14")) {
                    body = "{\"cmd\":14}".getBytes(StandardCharsets.UTF_8);
                }
                out.write(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
                out.flush();
            }
        } catch (IOException e) {
            // client gone
        }
    }
}
