// Stands in for the licence server that utils.RequestLicense asks (POST dbFunctions.php?apicall=
// search_license | insert_license | refund_license, with a JSON body holding the e-mail): a loopback
// HTTP server that refuses every call. A search finds no licence for the e-mail it gets, and an
// insert or refund is not accepted, so no licence is ever granted through it.
// Point the app at it with the system property license_server_url (its url()).
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {

    private final HttpServer server;

    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/licenses/dbFunctions.php", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/licenses/dbFunctions.php?apicall=";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String apicall = query != null && query.startsWith("apicall=") ? query.substring(8) : "";
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject body = new JSONObject();
        try {
            String email = request.isEmpty() ? "" : new JSONObject(request).optString("email");
            body.put("success", false);
            body.put("found", false);
            body.put("message", apicall + " refused for '" + email + "'");
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server until stopped: prints the url to set in license_server_url. */
    public static void main(String[] args) throws IOException {
        System.out.println(new LicenseServer().url());
    }
}
