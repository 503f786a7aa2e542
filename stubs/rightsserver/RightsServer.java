/*
 * Stand-in for the DRM library's rights (licence) server, which cannot be had here. It ALWAYS
 * REFUSES: every request gets an XML answer that holds no <KeyValue>, so AcquireRightsTask stores
 * nothing and reports the acquisition as rejected. It prints a line for each request it refuses.
 * Run it with `main <port>`; tests start it in-process. It listens on 127.0.0.1 only.
 */
package rightsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class RightsServer {
    private static final byte[] REFUSAL = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<rights><status>refused</status></rights>\n").getBytes(StandardCharsets.UTF_8);

    private RightsServer() {}

    /** Starts the server on the port (0 picks a free one); stop it with HttpServer.stop. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/x-wsdrm-rights");
            exchange.sendResponseHeaders(403, REFUSAL.length);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " 403");
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(REFUSAL);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("rights server stand-in (always refuses) on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
