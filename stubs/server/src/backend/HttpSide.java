/*
 * The HTTP side of the backend stand-in: serves the files under stubs/server/files and the files
 * uploaded to it (GET /files/NAME, or GET /upload/NAME where it was put), and takes uploads
 * (PUT /upload/NAME).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpSide {

    private final HttpServer server;
    private final File dir;
    /** Files uploaded since the start, by name. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    State state;

    HttpSide(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/files/", this::serveFile);
        server.createContext("/upload/", this::takeUpload);
    }

    String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    /** Registers another path on the HTTP side. */
    public void on(String path, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(path, handler);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] body = uploads.get(name);
        File file = new File(dir, name);
        if (body == null && !name.contains("..") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            reply(exchange, 404, new byte[0]);
        } else {
            reply(exchange, 200, body);
        }
    }

    private void takeUpload(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/upload/".length());
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] body = uploads.get(name);
            reply(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean issued = false;
        for (com.google.gson.JsonObject upload : state.uploads.values()) {
            issued |= upload.get("fname").getAsString().equals(name) && upload.get("auth").getAsString().equals(auth);
        }
        if (!issued) {
            reply(exchange, 403, new byte[0]);
            return;
        }
        uploads.put(name, readBody(exchange));
        reply(exchange, 200, "{\"ret\":0}".getBytes());
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
