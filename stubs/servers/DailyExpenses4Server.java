// Stands in for the successor app's backend that server.ServerDailyExpenses4 calls (api_2.0/request.php,
// JSON POSTs): "json_login" looks the user up among the accounts it keeps (e-mail and password, or
// Google with no password) and hands out a token with the account's subscription; "json_database"
// takes the database JSON of a subscription when the x-token header holds a token given for it, and
// keeps it. Answers carry status 1 when the request was handled, found 1 when the user exists.
// Point the app at it with the system property de4_server_url (its url()).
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DailyExpenses4Server {

    private static final int SERVICE_GOOGLE = 1;
    private final Map<String, String> passwords = new HashMap<>(); // email -> password
    private final Map<String, Integer> subscriptions = new HashMap<>(); // email -> pk_subscription
    private final Map<String, String> tokens = new HashMap<>(); // token -> email
    private final Map<Integer, JSONObject> uploads = new HashMap<>(); // pk_subscription -> last upload
    private final HttpServer server;

    public DailyExpenses4Server() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api_2.0/request.php", this::request);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/api_2.0/request.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** Opens an account (as the successor app does) and gives its subscription key. */
    public synchronized int addAccount(String email, String password) {
        passwords.put(email, password);
        subscriptions.put(email, subscriptions.size() + 1);
        return subscriptions.get(email);
    }

    /** The last database JSON uploaded to a subscription, or null. */
    public synchronized JSONObject uploadOf(int pkSubscription) {
        return uploads.get(pkSubscription);
    }

    private synchronized JSONObject handle(JSONObject request, String token) throws JSONException {
        JSONObject answer = new JSONObject().put("status", 1);
        switch (request.optString("type_request")) {
            case "json_login":
                JSONObject user = request.optJSONObject("user");
                String email = user == null ? "" : user.optString("email");
                if (!passwords.containsKey(email)) {
                    return answer.put("found", 0).put("message", "user not found: " + email);
                }
                if (user.optInt("service") != SERVICE_GOOGLE && !passwords.get(email).equals(user.optString("password"))) {
                    return failure("wrong password");
                }
                String newToken = UUID.randomUUID().toString();
                tokens.put(newToken, email);
                JSONArray subscription = new JSONArray().put(new JSONObject().put("pk_subscription", subscriptions.get(email)));
                return answer.put("found", 1).put("token", newToken)
                        .put("data", new JSONObject().put("subscription", subscription));
            case "json_database":
                int pkSubscription = request.optInt("pk_subscription");
                String owner = tokens.get(token);
                if (owner == null || subscriptions.get(owner) != pkSubscription) {
                    return failure("invalid token for subscription " + pkSubscription);
                }
                if (!request.has("content")) {
                    return failure("no database");
                }
                uploads.put(pkSubscription, request);
                return answer.put("message", "database saved");
            default:
                return failure("unknown request: " + request.optString("type_request"));
        }
    }

    private JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("status", 0).put("message", message);
    }

    private void request(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] bytes;
        try {
            bytes = handle(new JSONObject(request), exchange.getRequestHeaders().getFirst("x-token"))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server until stopped with the account given as arguments (e-mail, password): prints
     *  the url to set in de4_server_url. */
    public static void main(String[] args) throws IOException {
        DailyExpenses4Server server = new DailyExpenses4Server();
        if (args.length == 2) {
            server.addAccount(args[0], args[1]);
        }
        System.out.println(server.url());
    }
}
