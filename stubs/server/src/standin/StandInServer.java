package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's server, which cannot be had here: serves the folder stubs/server/www over
 * HTTP on 127.0.0.1 (update_checker.php, drawables/, fonts/). The app is pointed at it through the
 * system property server.url (see StampUtils.serverBaseUrl).
 * Run: java stubs/server/src/standin/StandInServer.java [port]
 */
public class StandInServer {
    public static final int PORT = 8765;
    private static HttpServer server;

    public static synchronized void start(Path root, int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        Path root = Paths.get(System.getProperty("server.root", "stubs/server/www")).toAbsolutePath();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(root, port);
        System.out.println("Serving " + root + " on http://127.0.0.1:" + port + "/");
    }
}
