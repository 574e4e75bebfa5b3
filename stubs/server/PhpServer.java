package server;

import com.renrenix.listaseventossucesos.util.CallPhpServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's PHP server at https://api.example/, which can't be had: HTTPS on
 * 127.0.0.1:443 with the JDK's own server, answering the paths that the app's jobs reach. The
 * JVM is pointed here by a hosts file (-Djdk.net.hosts.file=stubs/server/hosts), and its TLS key
 * is the key store that the JVM trusts (javax.net.ssl.trustStore). Ad settings come from
 * check_ads.json beside this file. Every purchase token is unpaid unless a test's own call to
 * markPaid says otherwise.
 */
public class PhpServer {

    private static PhpServer running;

    private final Set<String> paidTokens = Collections.synchronizedSet(new HashSet<>());
    private final List<String> notifiedTokens = Collections.synchronizedList(new ArrayList<>());

    /** Starts the server once for this JVM and returns it. */
    public static synchronized PhpServer start() throws Exception {
        if (running == null) {
            running = new PhpServer();
        }
        return running;
    }

    private PhpServer() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** For tests only: the purchase checks accept this token from now on. */
    public void markPaid(String token) {
        paidTokens.add(token);
    }

    /** The tokens that notify_purchase2.php was told of, oldest first. */
    public List<String> notifiedTokens() {
        return new ArrayList<>(notifiedTokens);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), query);
        } catch (Exception e) {
            answer = "{\"error\":1,\"message\":\"" + e.getMessage() + "\"}";
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> query) throws Exception {
        boolean codeOk = CallPhpServer.newCode.equals(query.get("seccode"))
                || CallPhpServer.newCode.equals(query.get("servercode"));
        switch (path) {
            case "/math_server/check_ads.php":
                if (!codeOk) {
                    return "{\"error\":1,\"message\":\"wrong code\"}";
                }
                try (InputStream in = PhpServer.class.getResourceAsStream("check_ads.json")) {
                    JSONObject settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    return settings.put("error", 0).toString();
                }
            case "/inappcheck/check_purchase.php":
            case "/math_server/purchase_check2.php":
                return "{\"error\":" + (codeOk && paidTokens.contains(query.get("p_token")) ? 0 : 1) + "}";
            case "/math_server/notify_purchase2.php":
                if (!codeOk) {
                    return "{\"error\":1,\"message\":\"wrong code\"}";
                }
                notifiedTokens.add(query.get("p_token"));
                return "{\"error\":0}";
            default:
                return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
