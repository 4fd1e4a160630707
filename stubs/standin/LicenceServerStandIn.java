/*
 * Every request, whatever its path or method, bumps the requests counter and gets HTTP 200 with
 * the same fixed refusal body.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server that SettingsService asks. It reads nothing and always
 * refuses: every check and every registration gets code 0, so no key ever passes.
 */
public class LicenceServerStandIn {
    public final HttpServer server;
    public int requests;

    public LicenceServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ex -> {
            requests++;
            ex.getRequestBody().readAllBytes();
            byte[] bytes = "{\"code\":0,\"user\":\"NONE\",\"msg\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/licence";
    }

    public void stop() {
        server.stop(0);
    }
}
