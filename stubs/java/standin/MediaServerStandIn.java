// Stand-in for the media server program that the native library runs. While started it listens on
// loopback port 32400 and answers, from its own state, the routes the app asks: identity, the root
// container with the signed-in state, the claim, preferences, agents and library sections.
package standin;

import app.context.AuthPrefs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

public final class MediaServerStandIn {
    private static final Logger LOG = Logger.getLogger("MediaServerStandIn");

    private static HttpServer server;
    private static CountDownLatch stopped;
    private static boolean claimed;
    private static final Map<String, String> prefs = new LinkedHashMap<>();
    private static final List<Map<String, String>> sections = new ArrayList<>();

    private MediaServerStandIn() {
    }

    /**
     * Runs the server until stop is called. False when it is already running or cannot listen.
     */
    public static boolean start(String logDir) {
        CountDownLatch latch;
        synchronized (MediaServerStandIn.class) {
            if (server != null) {
                return false;
            }
            if (logDir != null) {
                new File(logDir).mkdirs();
            }
            claimed = false;
            prefs.clear();
            sections.clear();
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 32400), 0);
            } catch (IOException e) {
                LOG.warning("Cannot listen: " + e);
                return false;
            }
            server.createContext("/", MediaServerStandIn::handle);
            server.start();
            latch = stopped = new CountDownLatch(1);
            LOG.info("Server up");
        }
        boolean done = false;
        while (!done) {
            try {
                latch.await();
                done = true;
            } catch (InterruptedException ignored) {
                // keeps running until stop
            }
        }
        return true;
    }

    /**
     * Stops listening outside the lock: a request being answered needs the lock to finish.
     */
    public static boolean stop() {
        HttpServer running;
        CountDownLatch latch;
        synchronized (MediaServerStandIn.class) {
            running = server;
            latch = stopped;
            server = null;
        }
        if (running == null) {
            return false;
        }
        running.stop(0);
        latch.countDown();
        LOG.info("Server stopped");
        return true;
    }

    public static synchronized void ensureSectionsAreCorrect() {
        for (Map<String, String> section : sections) {
            LOG.info("Section " + section.get("name") + " at " + section.get("location"));
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String token = query.remove(AuthPrefs.TOKEN_HEADER);
        boolean changesState = !route.startsWith("GET ") && !route.equals("POST /myplex/claim");
        int code = HttpURLConnection.HTTP_OK;
        StringBuilder body = new StringBuilder();
        synchronized (MediaServerStandIn.class) {
            if (changesState && (token == null || token.isEmpty())) {
                code = HttpURLConnection.HTTP_UNAUTHORIZED;
            } else if (route.equals("GET /identity")) {
                body.append("<MediaContainer size=\"0\" machineIdentifier=\"stand-in\"/>");
            } else if (route.equals("GET /")) {
                body.append("<MediaContainer size=\"0\" myPlexSigninState=\"").append(claimed ? "ok" : "none")
                        .append("\" friendlyName=\"").append(escape(prefs.get("FriendlyName"))).append("\"/>");
            } else if (route.equals("POST /myplex/claim")) {
                code = claimed ? HttpURLConnection.HTTP_UNAUTHORIZED : HttpURLConnection.HTTP_OK;
                claimed = true;
            } else if (route.equals("PUT /:/prefs")) {
                prefs.putAll(query);
            } else if (route.equals("GET /:/prefs")) {
                body.append("<MediaContainer>");
                for (Map.Entry<String, String> pref : prefs.entrySet()) {
                    body.append("<Setting id=\"").append(escape(pref.getKey())).append("\" value=\"")
                            .append(escape(pref.getValue())).append("\"/>");
                }
                body.append("</MediaContainer>");
            } else if (route.equals("GET /system/agents")) {
                body.append("<MediaContainer size=\"1\"><Agent identifier=\"tv.plex.agents.movie\"/></MediaContainer>");
            } else if (route.equals("POST /library/sections")) {
                sections.add(query);
            } else if (route.equals("GET /library/sections")) {
                body.append("<MediaContainer>");
                for (Map<String, String> section : sections) {
                    body.append("<Directory type=\"").append(escape(section.get("type"))).append("\" title=\"")
                            .append(escape(section.get("name"))).append("\" location=\"")
                            .append(escape(section.get("location"))).append("\"/>");
                }
                body.append("</MediaContainer>");
            } else {
                code = HttpURLConnection.HTTP_NOT_FOUND;
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int split = pair.indexOf('=');
                String key = split < 0 ? pair : pair.substring(0, split);
                String value = split < 0 ? "" : pair.substring(split + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
