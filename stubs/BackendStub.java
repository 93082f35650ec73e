// Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1:8765
// (where ApiClient.BASE_URL points) that answers the app's two calls with JSON.
// Run: java stubs/BackendStub.java [app_key] [whatsapp_no] [registered mobile ...]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {
    public static void main(String[] args) throws IOException {
        String key = args.length > 0 ? args[0] : "mg-app-key";
        String whatsappNo = args.length > 1 ? args[1] : "919800000000";
        Set<String> registered = new HashSet<>(args.length > 2 ? Arrays.asList(args).subList(2, args.length) : List.of("9800000000"));
        SecureRandom random = new SecureRandom();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/check_mobile", exchange -> {
            String body = read(exchange);
            if (!key.equals(field(body, "app_key"))) {
                reply(exchange, "{\"status\":\"false\",\"msg\":\"Invalid app key\"}");
            } else if (registered.contains(field(body, "mobile"))) {
                reply(exchange, "{\"status\":\"false\",\"msg\":\"Mobile no already registered\"}");
            } else {
                reply(exchange, "{\"status\":\"true\",\"otp\":\"" + (1000 + random.nextInt(9000)) + "\"}");
            }
        });
        server.createContext("/contact_details", exchange -> {
            if (!key.equals(field(read(exchange), "app_key"))) {
                reply(exchange, "{\"status\":\"false\",\"msg\":\"Invalid app key\"}");
            } else {
                reply(exchange, "{\"status\":\"true\",\"whatsapp_no\":\"" + whatsappNo + "\"}");
            }
        });
        server.start();
        System.out.println("Stand-in server listening on " + server.getAddress());
    }

    static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    // The value of a string field of the flat JSON object that the app posts
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
