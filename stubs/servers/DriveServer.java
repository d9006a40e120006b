// Stands in for Google Drive's REST API (v3) that the real Drive client of google.DriveService calls:
// files.list with its q (mimeType='...' [and 'PARENT' in parents]), files.create (folders from
// metadata; files through the resumable upload), files.get with alt=media and files.delete. A loopback
// HTTP server that keeps the files it receives (metadata and content) and answers from them.
// Point the app at it with the system property drive_root_url (its rootUrl()).
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    /** A file or folder kept by the server. */
    public static class Item {
        public String id;
        public String name;
        public String mimeType;
        public final List<String> parents = new ArrayList<>();
        public byte[] content = new byte[0];
    }

    private static final Pattern MIME = Pattern.compile("mimeType\\s*=\\s*'([^']*)'");
    private static final Pattern PARENT = Pattern.compile("'([^']*)'\\s+in\\s+parents");

    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, JSONObject> uploads = new HashMap<>(); // upload_id -> metadata
    private int lastId;
    private final HttpServer server;

    public DriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/drive/v3/files", this::files);
        server.createContext("/upload/drive/v3/files", this::upload);
        server.start();
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** What the server keeps, in the order it was created. */
    public synchronized List<Item> items() {
        return new ArrayList<>(items.values());
    }

    /**
     * No Authorization check is made here, whereas Drive answers a request without valid
     * credentials with 401.
     */
    private synchronized void files(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String id = path.length() > "/drive/v3/files/".length() ? path.substring("/drive/v3/files/".length()) : "";
            if (id.isEmpty() && method.equals("GET")) {
                send(exchange, 200, list(query(exchange).get("q")).toString());
            } else if (id.isEmpty() && method.equals("POST")) {
                send(exchange, 200, json(create(new JSONObject(body(exchange)), new byte[0])).toString());
            } else if (!items.containsKey(id)) {
                send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + id + ".\"}}");
            } else if (method.equals("DELETE")) {
                // Drive also deletes the descendants of a deleted folder, but here they stay and
                // still name this id as their parent.
                items.remove(id);
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            } else if (method.equals("GET") && "media".equals(query(exchange).get("alt"))) {
                byte[] content = items.get(id).content;
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, content.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(content);
                }
            } else {
                send(exchange, 200, json(items.get(id)).toString());
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"" + e.getMessage() + "\"}}");
        }
    }

    // Resumable upload: the POST keeps the metadata and names the session; the PUT brings the content.
    private synchronized void upload(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange);
            if (exchange.getRequestMethod().equals("POST")) {
                String uploadId = String.valueOf(++lastId);
                uploads.put(uploadId, new JSONObject(body(exchange)));
                exchange.getResponseHeaders().set("Location",
                        rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            } else {
                JSONObject metadata = uploads.remove(query.get("upload_id"));
                // A single PUT is taken as the whole file, whereas Drive also accepts chunks and
                // answers 308 until the last one arrives.
                byte[] content = read(exchange);
                if (metadata == null) {
                    send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"No such upload.\"}}");
                } else {
                    send(exchange, 200, json(create(metadata, content)).toString());
                }
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"" + e.getMessage() + "\"}}");
        }
    }

    private Item create(JSONObject metadata, byte[] content) throws JSONException {
        Item item = new Item();
        item.id = "file" + (++lastId);
        item.name = metadata.optString("name", "Untitled");
        item.mimeType = metadata.optString("mimeType", "application/octet-stream");
        // An item created without parents gets none here, so a query on 'root' in parents misses
        // it, whereas Drive puts such a file in the root folder.
        JSONArray parents = metadata.optJSONArray("parents");
        for (int i = 0; parents != null && i < parents.length(); i++) {
            item.parents.add(parents.getString(i));
        }
        item.content = content;
        items.put(item.id, item);
        return item;
    }

    private JSONObject list(String q) throws JSONException {
        Matcher mime = MIME.matcher(q == null ? "" : q);
        Matcher parent = PARENT.matcher(q == null ? "" : q);
        String mimeType = mime.find() ? mime.group(1) : null;
        String parentId = parent.find() ? parent.group(1) : null;
        JSONArray files = new JSONArray();
        for (Item item : items.values()) {
            if ((mimeType == null || mimeType.equals(item.mimeType))
                    && (parentId == null || item.parents.contains(parentId))) {
                files.put(json(item));
            }
        }
        // Every match comes back in one response with no nextPageToken, and clauses of q other
        // than mimeType and parent are ignored, whereas Drive pages the list and applies the whole
        // query.
        return new JSONObject().put("kind", "drive#fileList").put("files", files);
    }

    private static JSONObject json(Item item) throws JSONException {
        // The fields parameter is ignored and only these four keys come back, whereas Drive
        // returns the fields the request names.
        return new JSONObject().put("kind", "drive#file").put("id", item.id)
                .put("name", item.name).put("mimeType", item.mimeType);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return query;
    }

    // The client gzips what it sends unless told not to.
    private static byte[] read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(read(exchange), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
