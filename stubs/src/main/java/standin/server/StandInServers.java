// Stand-in for the app's own servers (REST hosts, gateways, file servers and GSLB), which can't be had here.
// Each host of AppConfig gets a listener on loopback at its port, HTTPS where its URL says https (certificate
// stubs/server.p12; the JVM trusts it through stubs/truststore.p12, and stubs/hosts maps the names to
// 127.0.0.1). Requests are answered by the routes in Routes from the data in Store: no fixed answers (a path a
// test marks down gets a gateway's 503 page, as when that service is down).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

    /** Port -> https? of every host the app is configured with (AppApplication.configureSdk). */
    static final int[][] PORTS = {
            {8072, 1}, {18190, 1}, {13120, 1}, {443, 1}, {12029, 1}, {12021, 1}, {18720, 1}, {44379, 1},
            {19012, 1}, {41890, 1}, {40007, 1}, {1006, 0}, {32010, 1}, {38012, 1}, {37090, 1}, {39101, 1},
            {12110, 1}, {12013, 1}};

    private static final List<HttpServer> servers = new ArrayList<>();
    /** Paths whose service is down: they get a gateway's plain 503 page, with no envelope. */
    public static final Set<String> down = ConcurrentHashMap.newKeySet();
    static final Gson GSON = new Gson();

    private StandInServers() {
    }

    /** Starts every listener once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) {
            return;
        }
        SSLContext ssl = sslContext();
        InetAddress loopback = address();
        for (int[] port : PORTS) {
            InetSocketAddress address = new InetSocketAddress(loopback, port[0]);
            HttpServer server;
            if (port[1] == 1) {
                HttpsServer https = HttpsServer.create(address, 64);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server = https;
            } else {
                server = HttpServer.create(address, 64);
            }
            final int p = port[0];
            server.createContext("/", exchange -> serve(p, exchange));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
        }
        ImServer.start();
    }

    /** Where stubs/hosts points the app's host names: a loopback address (127.0.0.1 unless the file says another). */
    static InetAddress address() throws java.net.UnknownHostException {
        return InetAddress.getByName("api.chat-app.example");
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("standin.dir", "stubs"), "server.p12"))) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(int port, HttpExchange exchange) throws IOException {
        Request request = new Request(port, exchange);
        Response response;
        try {
            response = down.contains(request.path)
                    ? new Response(503, "text/plain", "Service Unavailable".getBytes(StandardCharsets.UTF_8)) : Routes.handle(request);
        } catch (RuntimeException e) {
            response = Response.json(Envelope.error(500, String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        response.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** One HTTP request as the routes see it: port, method, path, query and form or JSON fields, body. */
    public static final class Request {
        public final int port;
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;
        public JsonObject json = new JsonObject();

        Request(int port, HttpExchange exchange) throws IOException {
            this.port = port;
            this.method = exchange.getRequestMethod();
            java.net.URI uri = exchange.getRequestURI();
            // a path sent as "//a/b" (the server's address ending in a slash before a path starting with one) reads as
            // an authority "a" and a path "/b"
            this.path = uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() + uri.getPath() : uri.getPath();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(buffer);
            }
            this.body = buffer.toByteArray();
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.contains("json") || text.startsWith("{") && !type.contains("octet-stream")) {
                JsonElement element = text.isEmpty() ? null : JsonParser.parseString(text);
                if (element != null && element.isJsonObject()) {
                    json = element.getAsJsonObject();
                    json.entrySet().forEach(e -> params.put(e.getKey(),
                            e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
                }
            } else if (type.contains("x-www-form-urlencoded")) {
                parseForm(text);
            }
        }

        private void parseForm(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** What a route answers. */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        /** Further response headers. */
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object value) {
            return new Response(200, "application/json; charset=utf-8",
                    GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }

        public static Response notFound() {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
