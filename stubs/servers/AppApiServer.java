// Stands in for the app's own server that server.ServerApi calls: api-db/dbAPI.php?apicall=... (JSON
// POSTs: search_user, create_user, create_backup, save_all_tables, get_backups_from_user,
// get_all_tables, delete_backups, forgot_password) and api-db/requestMail.php (a multipart upload of a
// file to mail). A loopback HTTP server that keeps its users, their backups with the tables uploaded
// to them (handed back as the list of {table, records} the app restores from) and every mail it was
// asked to send (forgot_password's fields, or requestMail's fields and files).
// Point the app at it with the system properties server_api_url (apiUrl()) and server_mail_url (mailUrl()).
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class AppApiServer {

    /** A mail the server was asked to send: its fields, and its files by part name. */
    public static class Mail {
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
    }

    private static class Backup {
        String idUser;
        String date;
        String createdIn;
        String automatic;
        JSONObject tables;
    }

    private final Map<String, String> users = new HashMap<>(); // email -> id_user
    private final Map<String, Backup> backups = new LinkedHashMap<>(); // id_backup -> backup
    private final List<Mail> mails = new ArrayList<>();
    private int lastId;
    private final HttpServer server;

    public AppApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api-db/dbAPI.php", this::api);
        server.createContext("/api-db/requestMail.php", this::mail);
        server.start();
    }

    public String apiUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/api-db/dbAPI.php?apicall=";
    }

    public String mailUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/api-db/requestMail.php";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    /** The ids of the backups kept for the user with this e-mail, oldest first. */
    public synchronized List<String> backupsOf(String email) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Backup> entry : backups.entrySet()) {
            if (entry.getValue().idUser.equals(users.get(email))) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /** The tables uploaded to a backup (table name -> records), or null before any upload. */
    public synchronized JSONObject tablesOf(String idBackup) {
        Backup backup = backups.get(idBackup);
        return backup == null ? null : backup.tables;
    }

    private synchronized JSONObject call(String apicall, JSONObject request) throws JSONException {
        JSONObject answer = new JSONObject().put("success", true);
        String email = request.optString("email");
        switch (apicall) {
            case "search_user":
                if (!users.containsKey(email)) {
                    return failure("user not found: " + email);
                }
                return answer.put("id_user", users.get(email));
            case "create_user":
                if (email.isEmpty()) {
                    return failure("no e-mail");
                }
                if (!users.containsKey(email)) {
                    users.put(email, String.valueOf(++lastId));
                }
                return answer.put("id_user", users.get(email));
            case "create_backup":
                if (!users.containsValue(request.optString("id_user"))) {
                    return failure("user not found: " + request.optString("id_user"));
                }
                Backup backup = new Backup();
                backup.idUser = request.getString("id_user");
                backup.createdIn = request.optString("created_in");
                backup.automatic = request.optString("automatic");
                backup.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
                String idBackup = String.valueOf(++lastId);
                backups.put(idBackup, backup);
                return answer.put("id_backup", idBackup);
            case "save_all_tables":
                Backup target = backups.get(request.optString("id_backup"));
                JSONObject content = request.optJSONObject("content");
                if (target == null || content == null) {
                    // The app reads an array of messages from a failed save
                    return failure("no backup " + request.optString("id_backup") + " or no tables")
                            .put("message", new JSONArray().put("no backup or no tables"));
                }
                target.tables = content;
                return answer;
            case "get_backups_from_user":
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Backup> entry : backups.entrySet()) {
                    if (entry.getValue().idUser.equals(users.get(email))) {
                        list.put(new JSONObject().put("id_backup", entry.getKey())
                                .put("date_creation", entry.getValue().date)
                                .put("created_in", entry.getValue().createdIn));
                    }
                }
                return answer.put("content", list);
            case "get_all_tables":
                Backup found = backups.get(request.optString("id_backup"));
                if (found == null || found.tables == null) {
                    return failure("backup not found: " + request.optString("id_backup"));
                }
                JSONArray tables = new JSONArray();
                for (Iterator<String> keys = found.tables.keys(); keys.hasNext(); ) {
                    String table = keys.next();
                    tables.put(new JSONObject().put("table", table).put("records", found.tables.getJSONArray(table)));
                }
                return answer.put("id_backup", request.optString("id_backup")).put("content", tables);
            case "delete_backups":
                JSONArray ids = request.optJSONArray("content");
                int deleted = 0;
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    deleted += backups.remove(ids.getString(i)) == null ? 0 : 1;
                }
                return answer.put("deleted", deleted);
            case "forgot_password":
                if (email.isEmpty()) {
                    return failure("no e-mail");
                }
                Mail mail = new Mail();
                for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    mail.fields.put(key, request.getString(key));
                }
                mails.add(mail);
                return answer;
            default:
                return failure("unknown apicall: " + apicall);
        }
    }

    private JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private void api(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String apicall = query != null && query.startsWith("apicall=") ? query.substring(8) : "";
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            answer(exchange, call(apicall, new JSONObject(request.isEmpty() ? "{}" : request)));
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    // multipart/form-data: each part's name, its file name if any, and its bytes
    private void mail(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Mail mail = new Mail();
        if (at >= 0) {
            for (String part : body.split(Pattern.quote("--" + type.substring(at + 9)))) {
                int headEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
                byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                int fileAt = head.indexOf("filename=\"");
                if (fileAt >= 0) {
                    mail.files.put(name, content);
                    mail.fileNames.put(name, head.substring(fileAt + 10, head.indexOf('"', fileAt + 10)));
                } else {
                    mail.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
        }
        try {
            if (mail.files.isEmpty() || mail.fields.getOrDefault("email", "").isEmpty()) {
                answer(exchange, failure("no e-mail or no file"));
                return;
            }
            synchronized (this) {
                mails.add(mail);
            }
            answer(exchange, new JSONObject().put("success", true).put("message", "sent to " + mail.fields.get("email")));
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server until stopped: prints the urls to set in server_api_url and server_mail_url. */
    public static void main(String[] args) throws IOException {
        AppApiServer server = new AppApiServer();
        System.out.println(server.apiUrl());
        System.out.println(server.mailUrl());
    }
}
