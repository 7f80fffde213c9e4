package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the store server and the BI server, which can't be had here. It listens on this
 * machine: POST /askInit answers from a store settings file, per project (code 1001 for a project
 * it doesn't know); POST /bi records the events and reports it receives.
 */
public final class StubServer {

    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    private final JSONObject settings;
    private final HttpServer server;

    public StubServer(File settingsFile) throws Exception {
        settings = new JSONObject(new String(Files.readAllBytes(settingsFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            final JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            final String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/askInit")) {
                final JSONObject store = settings.optJSONObject(request.optString("project"));
                answer = (store == null
                        ? new JSONObject().put("code", 1001).put("message", "unknown project")
                        : new JSONObject().put("code", 0).put("message", "ok").put("data", store)).toString();
            } else if (path.endsWith("/bi")) {
                received.add(request);
                answer = "{\"code\":0}";
            } else {
                status = 404;
                answer = "not found";
            }
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e);
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
