/*
 * Stand-in for the ad server: a small HTTP server on this machine that the app and the ad library
 * reach through the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<its port>).
 * It answers by path, whatever host the request names:
 *   /ac                               ad calls, answered from the campaigns in stubs/adserver/campaigns
 *   /samples/mobile/jsonwrapper.asp   an ad whose creative loads the script given as scriptUrl
 *   /imp, /click                      pixels
 *   /icon.png, /video.mp4             media of the ads
 *   /mraid.js                         the mraid object of MRAID creatives, over the ad view's
 *                                     mraidbridge and mraidsensor JavaScript interfaces
 * and keeps a log of the requests it served. Run alone: java stubs/adserver/AdServer.java
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

    private static final byte[] ICON = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mP4n89AEmIY1TCqYfhqAACS724QEAp7GgAAAABJRU5ErkJggg==");
    private static final String MRAID_JS = String.join("\n",
            "var mraid = (function () {",
            "  var listeners = {};",
            "  var sensors = {tiltChange: 'Tilt', shake: 'Shake', headingChange: 'Heading'};",
            "  function fire(event, args) { (listeners[event] || []).forEach(function (l) { l.apply(null, args); }); }",
            "  return {",
            "    getState: function () { return mraidbridge.getState(); },",
            "    expand: function () { mraidbridge.expand(); },",
            "    close: function () { mraidbridge.close(); },",
            "    resize: function () { mraidbridge.resize(); },",
            "    open: function (url) { mraidbridge.open(url); },",
            "    playVideo: function (url) { mraidbridge.playVideo(url); },",
            "    useCustomClose: function (custom) { mraidbridge.useCustomClose(custom); },",
            "    getExpandProperties: function () { return JSON.parse(mraidbridge.getExpandProperties()); },",
            "    setExpandProperties: function (p) { mraidbridge.setExpandProperties(JSON.stringify(p)); },",
            "    getResizeProperties: function () { return JSON.parse(mraidbridge.getResizeProperties()); },",
            "    setResizeProperties: function (p) { mraidbridge.setResizeProperties(JSON.stringify(p)); },",
            "    getOrientationProperties: function () { return JSON.parse(mraidbridge.getOrientationProperties()); },",
            "    setOrientationProperties: function (p) { mraidbridge.setOrientationProperties(JSON.stringify(p)); },",
            "    addEventListener: function (event, listener) {",
            "      (listeners[event] = listeners[event] || []).push(listener);",
            "      if (sensors[event]) { mraidsensor['start' + sensors[event] + 'Listener'](); }",
            "    },",
            "    removeEventListener: function (event, listener) {",
            "      listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });",
            "      if (sensors[event] && !listeners[event].length) { mraidsensor['stop' + sensors[event] + 'Listener'](); }",
            "    },",
            "    fireTiltChangeEvent: function (tilt) { fire('tiltChange', [tilt]); },",
            "    fireShakeEvent: function () { fire('shake', []); },",
            "    fireHeadingChangeEvent: function (heading) { fire('headingChange', [heading]); }",
            "  };",
            "})();");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)}");

    private static AdServer instance;

    private final List<String[]> campaigns = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final AtomicInteger answers = new AtomicInteger();

    /**
     * Starts the stand-in once per JVM, on 127.0.0.1 and the port of http.proxyPort (18089 by default).
     */
    public static synchronized AdServer start() {
        if (instance == null) {
            try {
                AdServer server = new AdServer();
                for (String line : Files.readAllLines(Paths.get("stubs/adserver/campaigns"), StandardCharsets.UTF_8)) {
                    String[] campaign = line.trim().split(" ", 4);
                    if (campaign.length == 4 && !line.startsWith("#")) {
                        server.campaigns.add(campaign);
                    }
                }
                int port = Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                http.createContext("/", server::serve);
                http.start();
                instance = server;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    /**
     * @return the requests served so far, each "METHOD /path?query".
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Ad server stand-in listening on 127.0.0.1:" + System.getProperty("http.proxyPort", "18089"));
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        String query = uri.getRawQuery();
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));
        }
        try (InputStream body = exchange.getRequestBody()) {
            body.readAllBytes();
        }
        Map<String, String> params = parseQuery(query);
        switch (path) {
            case "/ac":
                String ad = answerAdCall(params);
                reply(exchange, ad != null ? 200 : 204, "application/json", ad);
                break;
            case "/samples/mobile/jsonwrapper.asp":
                String n = String.valueOf(answers.incrementAndGet());
                reply(exchange, 200, "application/json", "{\"insertionId\":" + n + ",\"html\":\"<script src=\\\""
                        + escape(params.getOrDefault("scriptUrl", "")) + "\\\"></script>\",\"width\":320,\"height\":50,"
                        + "\"impressionUrls\":[\"http://adserver.example/imp?i=" + n + "\"]}");
                break;
            case "/imp":
            case "/click":
                reply(exchange, 200, "text/plain", "");
                break;
            case "/icon.png":
                reply(exchange, 200, "image/png", ICON);
                break;
            case "/mraid.js":
                reply(exchange, 200, "application/javascript", MRAID_JS);
                break;
            case "/video.mp4":
                reply(exchange, 200, "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
                break;
            default:
                reply(exchange, 404, "text/plain", "no such path");
        }
    }

    /**
     * @return the first matching campaign's answer filled with the call's values, null when none matches.
     */
    private String answerAdCall(Map<String, String> params) {
        boolean nativeCall = "1".equals(params.get("native"));
        for (String[] campaign : campaigns) {
            if (campaign[0].equals(params.get("fmtid"))
                    && (campaign[1].equals("*") || campaign[1].equals(params.get("pgid")))
                    && campaign[2].equals("native") == nativeCall) {
                params.put("n", String.valueOf(answers.incrementAndGet()));
                Matcher matcher = PLACEHOLDER.matcher(campaign[3]);
                StringBuffer answer = new StringBuffer();
                while (matcher.find()) {
                    matcher.appendReplacement(answer, Matcher.quoteReplacement(escape(params.getOrDefault(matcher.group(1), ""))));
                }
                return matcher.appendTail(answer).toString();
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /**
     * Escapes text for a JSON string.
     */
    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body != null ? body.getBytes(StandardCharsets.UTF_8) : new byte[0]);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, status == 204 || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (status != 204) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
