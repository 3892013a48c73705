package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the shop server, which can't be had here. Tests and the README's example run it
 * in-process on the port of the app's server_url setting. It answers
 * GET /products/{id}/properties from stubs/products.json (404 for a product it does not hold),
 * stores each item of POST /cart under its uguid, answering {"saved":true},
 * and lists a user's items for GET /cart?uguid=G as {"items":[...]}.
 */
public class ShopServer {

    public final Map<String, JSONArray> carts = new HashMap<>();
    private final JSONObject products;
    private final HttpServer server;

    public ShopServer(int port) throws IOException, JSONException {
        products = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/products.json")), UTF_8));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONObject answer = null;
        try {
            if (path.length == 4 && path[1].equals("products") && path[3].equals("properties")) {
                answer = products.optJSONObject(path[2]);
            } else if (path.length == 2 && path[1].equals("cart") && exchange.getRequestMethod().equals("POST")) {
                JSONObject item = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                carts.computeIfAbsent(item.getString("uguid"), uguid -> new JSONArray()).put(item);
                answer = new JSONObject().put("saved", true);
            } else if (path.length == 2 && path[1].equals("cart")) {
                String uguid = exchange.getRequestURI().getQuery().replaceFirst("^uguid=", "");
                answer = new JSONObject().put("items", carts.getOrDefault(uguid, new JSONArray()));
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }
}
