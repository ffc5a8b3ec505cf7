/*
 * Stand-in for the game's upload server: a small HTTP server that takes a multipart/form-data
 * POST, stores the posted file in a folder and answers {"url":"http://<host>/<stored name>"}.
 * Start: java -cp target/classes uploadserver.UploadServer <port> <folder>
 */
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UploadServer {
    private final HttpServer server;
    private final File folder;
    private int stored = 0;

    public UploadServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
            answer(exchange, 400, "{\"error\":\"multipart POST expected\"}");
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int nameAt = text.indexOf("filename=\"");
        if (nameAt < 0) {
            answer(exchange, 400, "{\"error\":\"no file part\"}");
            return;
        }
        String name = text.substring(nameAt + 10, text.indexOf('"', nameAt + 10));
        int start = text.indexOf("\r\n\r\n", nameAt) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        String storedName = (++stored) + "_" + new File(name).getName();
        try (OutputStream out = new FileOutputStream(new File(folder, storedName))) {
            out.write(body, start, end - start);
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        answer(exchange, 200, "{\"url\":\"http://" + host + "/" + storedName + "\"}");
    }

    private void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        UploadServer server = new UploadServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("upload server on port " + args[0] + ", storing in " + args[1]);
    }
}
