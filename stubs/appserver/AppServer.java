// Stand-in for the app's own web server: a small local HTTP server on this machine (loopback
// only) for tests and the start command. It is no part of the app. It serves the files under
// stubs/appserver/www/ (relative to the working directory, or the folder named by the system
// property appserver.www) for GET and POST alike, and keeps token registrations: a POST to
// /register with form parameters (at least "token") is stored in memory, readable through
// registrations(), and answered "ok". Start: AppServer.start(port) (0 = any free port), or
// java -cp <classes> appserver.AppServer [port] (default 8765), which runs until killed.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServer {

    private static final List<Map<String, String>> REGISTRATIONS = new ArrayList<>();

    private final HttpServer server;
    private final File root;

    private AppServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    public static AppServer start(int port) {
        try {
            File root = new File(System.getProperty("appserver.www", "stubs/appserver/www")).getCanonicalFile();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            final AppServer app = new AppServer(server, root);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        app.handle(exchange);
                    } finally {
                        exchange.close();
                    }
                }
            });
            server.start();
            return app;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Every registration received so far, oldest first, each as its form parameters. */
    public static List<Map<String, String>> registrations() {
        synchronized (REGISTRATIONS) {
            return Collections.unmodifiableList(new ArrayList<>(REGISTRATIONS));
        }
    }

    public static void clearRegistrations() {
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.clear();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());

        if (path.equals("/register")) {
            if (!method.equals("POST")) {
                send(exchange, 405, "text/plain", "POST only\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            if (params.get("token") == null || params.get("token").isEmpty()) {
                send(exchange, 400, "text/plain", "token missing\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (REGISTRATIONS) {
                REGISTRATIONS.add(Collections.unmodifiableMap(params));
            }
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }

        if (!method.equals("GET") && !method.equals("POST") && !method.equals("HEAD")) {
            send(exchange, 405, "text/plain", "GET or POST only\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(root, path).getCanonicalFile();
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        // Only files inside the www folder are served.
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (name.endsWith(".css")) {
            return "text/css; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "text/plain; charset=utf-8";
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        AppServer app = start(port);
        System.out.println("AppServer on " + app.baseUrl() + " serving " + app.root);
        // The server's own thread keeps the process running until it is killed.
    }
}
