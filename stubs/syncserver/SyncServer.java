package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the sync server and the configuration/resource server the app talks to (no such
 * server can be had here). It runs on localhost with com.sun.net.httpserver and does the work of the
 * endpoints the app's clients name:
 * <ul>
 * <li>GET/HEAD {@code /<app>}: the application root, probed for reachability before a sync
 * (SyncTaskExecutor, UrlUtils.isUrlReachable on the endpoint part before /cnt/rest).</li>
 * <li>POST {@code /<app>/cnt/rest/sync/} (SyncRestService.createSync, multipart part
 * "contentFile"): stores the uploaded file as {@code <folder>/syncs/<id>/<file name>} and answers
 * 201 with {@code Location: .../sync/<id>/}, from which SyncUploader reads the id.</li>
 * <li>GET {@code /<app>/cnt/rest/sync/<id>/file} (SyncFileRestService.downloadFile): hands back the
 * stored file as a zip (as stored when it is a zip, else zipped under its own name).</li>
 * <li>HEAD/GET {@code /<app>/resources/<name>} (ITASyncResource): the file
 * {@code <folder>/resources/<name>}, with its modification time as Last-Modified.</li>
 * </ul>
 * The sync XML's client endpoint is {@link #getEndpoint()}; a resource's endpoint is
 * {@link #getResourceUrl(String)}. {@code main(folder [port])} runs it on its own.
 */
public final class SyncServer {

    public static final String APP = "crtsyn";

    private final File folder;
    private final AtomicInteger lastId = new AtomicInteger();
    private HttpServer server;

    public SyncServer(File folder) {
        this.folder = folder;
    }

    /** Starts on the given port of localhost; 0 picks a free one. */
    public SyncServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/" + APP, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** REST end-point of the sync services (the sync XML's client endpoint). */
    public String getEndpoint() {
        return "http://localhost:" + getPort() + "/" + APP + "/cnt/rest";
    }

    /** URL of a file of the resources folder (a sync XML resource's endpoint). */
    public String getResourceUrl(String name) {
        return "http://localhost:" + getPort() + "/" + APP + "/resources/" + name;
    }

    /** The folder where uploaded files are stored, by sync id. */
    public File getSyncFolder(int id) {
        return new File(folder, "syncs/" + id);
    }

    /** The folder whose files are served as resources. */
    public File getResourceFolder() {
        return new File(folder, "resources");
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(APP.length() + 1);
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");

        if (path.replace("/", "").isEmpty()) {
            send(exchange, 200, "text/plain", APP.getBytes(StandardCharsets.UTF_8), method);
        } else if (path.startsWith("/cnt/rest/sync") && parts.length == 3 && "POST".equals(method)) {
            createSync(exchange);
        } else if (path.startsWith("/cnt/rest/sync/") && parts.length == 5 && "file".equals(parts[4])
                && "GET".equals(method)) {
            downloadFile(exchange, parts[3]);
        } else if (path.startsWith("/resources/") && parts.length == 2) {
            resource(exchange, parts[1], method);
        } else {
            send(exchange, 404, "text/plain", new byte[0], method);
        }
    }

    private void createSync(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        Part part = contentType == null ? null : findPart(body, contentType, "contentFile");
        if (part == null) {
            send(exchange, 400, "text/plain", "no contentFile part".getBytes(StandardCharsets.UTF_8), "POST");
            return;
        }
        int id = lastId.incrementAndGet();
        File dir = getSyncFolder(id);
        dir.mkdirs();
        Files.write(new File(dir, part.fileName).toPath(), part.content);
        exchange.getResponseHeaders().add("Location", getEndpoint() + "/sync/" + id + "/");
        send(exchange, 201, "text/plain", new byte[0], "POST");
    }

    private void downloadFile(HttpExchange exchange, String idText) throws IOException {
        File[] stored = idText.matches("\\d+") ? getSyncFolder(Integer.parseInt(idText)).listFiles() : null;
        if (stored == null || stored.length == 0) {
            send(exchange, 404, "text/plain", new byte[0], "GET");
            return;
        }
        byte[] content = Files.readAllBytes(stored[0].toPath());
        if (!isZip(content)) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (ZipOutputStream zos = new ZipOutputStream(zipped)) {
                zos.putNextEntry(new ZipEntry(stored[0].getName()));
                zos.write(content);
                zos.closeEntry();
            }
            content = zipped.toByteArray();
        }
        send(exchange, 200, "application/zip", content, "GET");
    }

    private void resource(HttpExchange exchange, String name, String method) throws IOException {
        File file = new File(getResourceFolder(), name);
        if (!file.isFile() || !("GET".equals(method) || "HEAD".equals(method))) {
            send(exchange, 404, "text/plain", new byte[0], method);
            return;
        }
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().add("Last-Modified", httpDate.format(new Date(file.lastModified())));
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()), method);
    }

    private static boolean isZip(byte[] content) {
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(content))) {
            return zis.getNextEntry() != null;
        } catch (IOException e) {
            return false;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, String method)
            throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static final class Part {
        String fileName;
        byte[] content;
    }

    /** The part of a multipart/form-data body with the given name. */
    private static Part findPart(byte[] body, String contentType, String name) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                Part part = new Part();
                int f = headers.indexOf("filename=\"");
                part.fileName = f < 0 ? name
                        : new File(headers.substring(f + 10, headers.indexOf('"', f + 10))).getName();
                int contentEnd = next - 2; // CRLF before the delimiter
                part.content = new byte[contentEnd - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, part.content, 0, part.content.length);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer(new File(args[0]))
                .start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.getEndpoint());
    }
}
