/*
 * Stand-in for the app's sync server (net.API.url), which cannot be had here. Own code on the JDK
 * alone, no canned answers: sign-up (a taken name is refused), a password check on every other
 * call, upload (keeps that user's JSON and the time), last-updated (that time) and download (that
 * JSON). Data lives in memory while the server runs. Every request is a form POST to /<action>
 * with username and password; a refusal answers an HTTP error whose body is the reason.
 *
 * Start: java stubs/syncserver/SyncServer.java [port]   (loopback only, default port 8765)
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SyncServer {

    // The server's one dispatcher thread handles every request, so plain maps are safe.
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> uploads = new HashMap<>();
    private final Map<String, String> uploadTimes = new HashMap<>();
    private final HttpServer server;

    public SyncServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        String name = form.getOrDefault("username", "");
        String password = form.getOrDefault("password", "");
        int code = 200;
        String body;
        if (action.equals("signUp")) {
            if (passwords.containsKey(name)) {
                code = 409;
                body = "name already taken: " + name;
            } else {
                passwords.put(name, password);
                body = "signed up: " + name;
            }
        } else if (!passwords.containsKey(name)) {
            code = 404;
            body = "unknown user: " + name;
        } else if (!passwords.get(name).equals(password)) {
            code = 403;
            body = "wrong password";
        } else if (action.equals("upload") && form.containsKey("data")) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            uploads.put(name, form.get("data"));
            uploadTimes.put(name, time);
            body = "uploaded at " + time;
        } else if ((action.equals("lastUpdated") || action.equals("download")) && !uploads.containsKey(name)) {
            code = 404;
            body = "nothing uploaded yet";
        } else if (action.equals("lastUpdated")) {
            body = uploadTimes.get(name);
        } else if (action.equals("download")) {
            body = uploads.get(name);
        } else {
            code = 400;
            body = "bad request: " + action;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("sync server on http://127.0.0.1:" + server.port());
    }
}
