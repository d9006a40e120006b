// Stands in for Dropbox's API v2 that the real Dropbox client of dropbox.DropboxV2 calls: files/upload,
// files/list_folder, files/download, files/delete_v2, files/get_metadata and users/get_current_account.
// A loopback HTTP server that keeps the files it receives by path (folders come from the paths) for
// one account, answering any bearer token as that account.
// Point the app at it with the system property dropbox_host (its host()); the client then speaks
// plain HTTP to it.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DropboxServer {

    /** A file kept by the server. */
    public static class Item {
        public String path; // as uploaded (path_display)
        public byte[] content;
        String id;
        String rev;
        String modified;
    }

    private final String email;
    private final Map<String, Item> items = new LinkedHashMap<>(); // lower-case path -> file
    private int lastId;
    private final HttpServer server;

    public DropboxServer(String email) throws IOException {
        this.email = email;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/2/", this::answer);
        server.start();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the server keeps, in the order it was first uploaded. */
    public synchronized List<Item> items() {
        return new ArrayList<>(items.values());
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().substring("/2/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        try {
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == "Bearer ".length()) {
                send(exchange, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
                return;
            }
            String apiArg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
            String raw = apiArg != null ? apiArg : new String(body, StandardCharsets.UTF_8);
            JSONObject arg = raw.startsWith("{") ? new JSONObject(raw) : new JSONObject(); // get_current_account sends null
            String path = arg.optString("path");
            Item item = items.get(path.toLowerCase(Locale.ROOT));
            switch (route) {
                // The mode and autorename arguments are ignored, so an upload to a taken path
                // always replaces the file. Dropbox's default add mode does not overwrite and
                // reports a conflict instead, and it keeps a client_modified sent by the client,
                // whereas here both times are server time.
                case "files/upload":
                    if (item == null) {
                        item = new Item();
                        item.id = "id:" + (++lastId);
                        items.put(path.toLowerCase(Locale.ROOT), item);
                    }
                    item.path = path;
                    item.content = body;
                    item.rev = String.format(Locale.ROOT, "%09x", ++lastId);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    item.modified = format.format(new Date());
                    send(exchange, 200, metadata(item).toString());
                    return;
                case "files/list_folder":
                    // The recursive argument is ignored and only files directly under the folder
                    // come back. Dropbox also lists subfolders, with the .tag folder, so here a
                    // folder that holds only subfolders gives not_found.
                    String folder = path.replaceAll("/+$", "").toLowerCase(Locale.ROOT) + "/";
                    JSONArray entries = new JSONArray();
                    for (Map.Entry<String, Item> entry : items.entrySet()) {
                        String rest = entry.getKey().startsWith(folder) ? entry.getKey().substring(folder.length()) : "/";
                        if (!rest.contains("/")) entries.put(metadata(entry.getValue()));
                    }
                    if (entries.length() == 0 && !folder.equals("/")) {
                        notFound(exchange, "path");
                    } else {
                        send(exchange, 200, new JSONObject().put("entries", entries)
                                .put("cursor", "cursor-" + lastId).put("has_more", false).toString());
                    }
                    return;
                // Only file paths are found here, so a folder path gets not_found in get_metadata
                // and delete_v2. Dropbox returns a folder's metadata and deletes a folder together
                // with its contents.
                case "files/get_metadata":
                    if (item == null) notFound(exchange, "path"); else send(exchange, 200, metadata(item).toString());
                    return;
                case "files/delete_v2":
                    if (item == null) {
                        notFound(exchange, "path_lookup");
                    } else {
                        items.remove(path.toLowerCase(Locale.ROOT));
                        send(exchange, 200, new JSONObject().put("metadata", metadata(item)).toString());
                    }
                    return;
                case "files/download":
                    if (item == null) {
                        notFound(exchange, "path");
                        return;
                    }
                    exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(item).toString());
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    exchange.sendResponseHeaders(200, item.content.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(item.content);
                    }
                    return;
                case "users/get_current_account":
                    send(exchange, 200, account().toString());
                    return;
                default:
                    send(exchange, 404, "{\"error_summary\":\"Unknown API function: " + route + "\"}");
            }
        } catch (JSONException e) {
            send(exchange, 400, "Error in call: " + e.getMessage());
        }
    }

    private static JSONObject metadata(Item item) throws JSONException {
        return new JSONObject().put(".tag", "file").put("name", item.path.substring(item.path.lastIndexOf('/') + 1))
                .put("id", item.id).put("client_modified", item.modified).put("server_modified", item.modified)
                .put("rev", item.rev).put("size", item.content.length)
                .put("path_lower", item.path.toLowerCase(Locale.ROOT)).put("path_display", item.path);
    }

    private JSONObject account() throws JSONException {
        String name = email.substring(0, email.indexOf('@') > 0 ? email.indexOf('@') : email.length());
        return new JSONObject()
                .put("account_id", String.format(Locale.ROOT, "dbid:%-35s", "AAH" + name).replace(' ', '0').substring(0, 40))
                .put("name", new JSONObject().put("given_name", name).put("surname", "").put("familiar_name", name)
                        .put("display_name", name).put("abbreviated_name", name.substring(0, 1).toUpperCase(Locale.ROOT)))
                .put("email", email).put("email_verified", true).put("disabled", false).put("locale", "en")
                .put("referral_link", "https://db.tt/" + name).put("is_paired", false)
                .put("account_type", new JSONObject().put(".tag", "basic"))
                .put("root_info", new JSONObject().put(".tag", "user").put("root_namespace_id", "1")
                        .put("home_namespace_id", "1"));
    }

    private static void notFound(HttpExchange exchange, String tag) throws IOException, JSONException {
        send(exchange, 409, new JSONObject().put("error_summary", tag + "/not_found/")
                .put("error", new JSONObject().put(".tag", tag).put(tag, new JSONObject().put(".tag", "not_found")))
                .toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
