// Stands in for the IP location service that utils.RequestLocationV2 asks (ipbase.com v2 GET
// info?apikey=..[&ip=..]): a loopback HTTP server that looks up the address it is asked about (the
// ip parameter, else the caller's own address, as the service does) in the table of addresses it
// holds, and answers its city and country in the service's JSON shape; an unknown address gets 404.
// Point the app at it with the system property location_url (its url()).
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
import java.util.HashMap;
import java.util.Map;

public class LocationServer {

    // address -> {city, ISO 3166 alpha-3 country}
    private final Map<String, String[]> table = new HashMap<>();
    private final HttpServer server;

    public LocationServer(Map<String, String[]> locations) throws IOException {
        table.putAll(locations);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/info", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/info?apikey=local";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("ip=")) ip = pair.substring(3);
        }
        String[] location = table.get(ip);
        int status = 200;
        String body;
        try {
            if (location == null) {
                status = 404;
                body = new JSONObject().put("message", "no location for " + ip).toString();
            } else {
                JSONObject data = new JSONObject().put("ip", ip).put("location", new JSONObject()
                        .put("city", new JSONObject().put("name", location[0]))
                        .put("country", new JSONObject().put("alpha3", location[1])));
                body = new JSONObject().put("data", data).toString();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the service for the loopback address until stopped: prints the url to set in location_url. */
    public static void main(String[] args) throws IOException {
        Map<String, String[]> table = new HashMap<>();
        table.put("127.0.0.1", new String[]{"Lisbon", "PRT"});
        System.out.println(new LocationServer(table).url());
    }
}
