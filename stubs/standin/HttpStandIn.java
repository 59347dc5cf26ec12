// A stand-in for the web servers the app calls by URL (weather, app download): not the real thing.
// Used as the JVM's HTTP proxy (-Dhttp.proxyHost / -Dhttp.proxyPort), it serves the files of a
// folder: a request for http://host/path is answered with <folder>/host/path, or 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

public class HttpStandIn {

    private static HttpServer server;

    /**
     * Usage: HttpStandIn <folder> [port] (port 8088 when not given).
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: HttpStandIn <folder> [port]");
            System.exit(2);
        }
        int port = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8088);
        System.out.println("HttpStandIn serving " + args[0] + " on loopback port " + port);
    }

    /**
     * Starts serving the folder on loopback; port 0 takes a free one. Returns the port.
     */
    public static synchronized int start(String folder, int port) throws IOException {
        final Path root = new File(folder).getCanonicalFile().toPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(root, exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(Path root, HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // Through a proxy the request line holds the whole URL; sent directly, the Host header names the host.
        String host = uri.getHost();
        if (host == null) {
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        }
        Path file = root.resolve(host + uri.getPath()).normalize();
        System.out.println("HttpStandIn " + exchange.getRequestMethod() + " " + uri + " -> " + file);
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }
}
