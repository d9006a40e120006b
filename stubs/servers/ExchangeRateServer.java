// Stands in for the exchange-rate service that utils.RequestExchangeRate asks (GET latest?from=X&to=Y):
// a loopback HTTP server that computes each rate from the table of currency values it holds.
// Point the app at it with the system property exchange_rate_url (its url()).
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ExchangeRateServer {

    // units of each currency that one unit of the base currency buys
    private final Map<String, Double> table = new HashMap<>();
    private final HttpServer server;

    public ExchangeRateServer(Map<String, Double> unitsPerBase) throws IOException {
        table.putAll(unitsPerBase);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/latest", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/latest";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        Double from = table.get(query.get("from"));
        Double to = table.get(query.get("to"));
        int status = 200;
        String body;
        if (from == null || to == null) {
            status = 404;
            body = "{\"message\":\"not found\"}";
        } else {
            body = "{\"amount\":1.0,\"base\":\"" + query.get("from") + "\",\"rates\":{\""
                    + query.get("to") + "\":" + (to / from) + "}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the service with a small table until stopped: prints the url to set in exchange_rate_url. */
    public static void main(String[] args) throws IOException {
        Map<String, Double> table = new HashMap<>();
        table.put("USD", 1.0);
        table.put("EUR", 0.92);
        table.put("GBP", 0.79);
        table.put("MXN", 17.1);
        table.put("JPY", 150.0);
        System.out.println(new ExchangeRateServer(table).url());
    }
}
