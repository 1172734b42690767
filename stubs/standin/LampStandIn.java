// A plain stand-in for the lamp's own access-point web server, used by tests and the start
// example: answers GET /add?api=addlamp&ssid=...&pswd=... on 127.0.0.1, keeps the home network's
// name and password it was given, and replies with its own serial number and firmware version.
// A request without ssid is refused with HTTP 400, which the app's GET task hands on as null.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LampStandIn {

    private final int requestedPort;
    private final String serialNo;
    private final String fwVersion;
    private HttpServer server;
    private String ssid;
    private String password;

    public LampStandIn(int port, String serialNo, String fwVersion) {
        this.requestedPort = port;
        this.serialNo = serialNo;
        this.fwVersion = fwVersion;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/add", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The home network's name last given, or null. */
    public synchronized String ssid() {
        return ssid;
    }

    /** The home network's password last given, or null. */
    public synchronized String password() {
        return password;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        int status;
        JSONObject reply = new JSONObject();
        try {
            String s = query.get("ssid");
            if (!"GET".equals(exchange.getRequestMethod()) || !"addlamp".equals(query.get("api"))
                    || s == null || s.isEmpty()) {
                status = 400;
                reply.put("error", "need api=addlamp and ssid");
            } else {
                ssid = s;
                password = query.getOrDefault("pswd", "");
                status = 200;
                reply.put("serial_no", serialNo).put("fw_version", fwVersion);
            }
        } catch (Exception e) {
            status = 500;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
