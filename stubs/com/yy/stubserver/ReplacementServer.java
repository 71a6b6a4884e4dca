/*
 * Stand-in: the local replacement for the servers that the app and its SDKs call and that can't be had here (the app's
 * backend, the update server, the account server). One HTTP server on this machine; each service registers a handler
 * under the host and path prefix it answers. The code's fixed hosts and IPs stay: the JVM's standard proxy setting
 * (http.proxyHost / http.proxyPort, see pointJvmAtMe) sends their requests here, and the handler is picked by the
 * request's host.
 */
package com.yy.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    /** One request as a service sees it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String host, String path, Map<String, String> query, Map<String, List<String>> headers,
                byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** One reply. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String contentType, String body) {
            return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(String body) {
            return text(200, "application/json; charset=utf-8", body);
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String host;
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final HttpServer server;
    private final List<Route> routes = new CopyOnWriteArrayList<Route>();

    private ReplacementServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at the given port (0: any free port). */
    public static ReplacementServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final ReplacementServer result = new ReplacementServer(http);
        http.createContext("/", exchange -> result.dispatch(exchange));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return result;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL of this server, for callers that take a URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The setting: the JVM's standard HTTP proxy properties point at this server. */
    public void pointJvmAtMe() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Registers a handler for a host ("*" for any host, or a host name or IP as the code writes it) and a path prefix.
     * The first matching registration wins.
     */
    public ReplacementServer register(String host, String pathPrefix, Handler handler) {
        routes.add(new Route(host, pathPrefix, handler));
        return this;
    }

    /** A handler that answers a request with the file at its path under the folder (pictures the code fetches). */
    public static Handler files(File dir) {
        return request -> {
            File file = new File(dir, request.path);
            return file.isFile() ? new Response(200, URLConnection.guessContentTypeFromName(file.getName()),
                    Files.readAllBytes(file.toPath())) : null;
        };
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String h = exchange.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            }
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Request request = new Request(exchange.getRequestMethod(), host, path, parseQuery(uri.getRawQuery()),
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            Response response = null;
            for (Route route : routes) {
                if (("*".equals(route.host) || route.host.equalsIgnoreCase(host)) && path.startsWith(route.prefix)) {
                    response = route.handler.handle(request);
                    if (response != null) {
                        break;
                    }
                }
            }
            if (response == null) {
                response = Response.text(404, "text/plain", "no service for " + host + path);
            }
            send(exchange, response);
        } catch (Exception e) {
            send(exchange, Response.text(500, "text/plain", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, Response response) throws IOException {
        for (Map.Entry<String, String> e : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        if (response.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, head || response.body.length == 0 ? -1 : response.body.length);
        if (!head && response.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(response.body);
            out.close();
        }
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
