// Stand-in for the game's servers (Wedo1 config and ad files, redemption, analytics, the Date
// header read for network time). Run from the repo root through stubs/server/with-server.sh.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final Path WWW = Paths.get("stubs/server/www").toAbsolutePath().normalize();
    static final Path CODES = Paths.get("stubs/server/codes.txt");
    static final Path ANALYTICS_LOG = Paths.get(".standin/analytics.log");
    static final char[] PASSWORD = "changeit".toCharArray();

    // code -> {mode, reward}; the (code, who) pairs already redeemed
    static final Map<String, String[]> codes = new HashMap<>();
    static final Set<String> redeemed = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(CODES, StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 3 && !parts[0].startsWith("#")) {
                codes.put(parts[0].toUpperCase(Locale.US), new String[] {parts[1], parts[2]});
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(".standin/server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("StandInServer listening on 127.0.0.1:443");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"))
            .replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
        System.out.println(method + " " + host + exchange.getRequestURI());

        if ("POST".equals(method)) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (StandInServer.class) {
                Files.write(ANALYTICS_LOG,
                    (body.replace('\r', ' ').replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            send(exchange, 200, "application/json", "{\"ok\":true}");
        } else if ("/android/serialnum.php".equals(path)) {
            send(exchange, 200, "application/json", redeem(query(exchange.getRequestURI().getRawQuery())));
        } else {
            // A host with a folder under www/ serves its files and 404 for the rest.
            Path hostDir = WWW.resolve(host);
            Path file = hostDir.resolve(path.substring(1)).normalize();
            if (file.startsWith(WWW) && Files.isRegularFile(file)) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
            } else if (Files.isDirectory(hostDir)) {
                send(exchange, 404, "text/plain", "not found");
            } else {
                send(exchange, 200, "text/html", "<html><body>stand-in</body></html>");
            }
        }
    }

    // Redemption v4: success, or INVALID_OR_EXHAUSTED for an unknown code, ALREADY_REDEEMED when
    // this who has used the code before.
    static String redeem(Map<String, String> params) {
        String code = params.getOrDefault("num", "").toUpperCase(Locale.US);
        String who = params.getOrDefault("who", "");
        String[] entry = codes.get(code);
        if (entry == null) {
            return "{\"v\":4,\"ok\":false,\"error\":\"INVALID_OR_EXHAUSTED\"}";
        }
        if (!redeemed.add(code + " " + who)) {
            return "{\"v\":4,\"ok\":false,\"error\":\"ALREADY_REDEEMED\"}";
        }
        return "{\"v\":4,\"ok\":true,\"mode\":\"" + entry[0] + "\",\"reward\":\"" + entry[1] + "\"}";
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
