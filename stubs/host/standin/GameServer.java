// Stand-in for the game server (base_url / point_url): a small real HTTP server on
// 127.0.0.1:18090 that keeps its state (accounts, tokens, orders) in memory,
// for tests and the host runner.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class GameServer {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private record Order(String product, String micros, String currency, String account) {}

    private static HttpServer server;
    private static long orderCount;
    private static final Map<String, String> passwords = new HashMap<>(); // email -> password
    private static final Map<String, String> visitors = new HashMap<>();  // device -> account
    private static final Map<String, String> tokens = new HashMap<>();    // token -> account
    private static final Set<String> loggedIn = new HashSet<>();
    private static final Set<String> banned = new HashSet<>();
    private static final Map<String, Order> orders = new HashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final Set<String> failing = new HashSet<>();
    private static final Set<String> cutShort = new HashSet<>();
    private static String sandbox = "0";
    private static int version = 13;
    private static boolean force;

    private GameServer() {}

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
        } catch (BindException e) {
            return; // port held by an earlier start in this JVM (another classloader)
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.createContext("/", GameServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(4));
        s.start();
        server = s;
    }

    public static synchronized void reset() {
        passwords.clear();
        visitors.clear();
        tokens.clear();
        loggedIn.clear();
        banned.clear();
        orders.clear();
        paid.clear();
        failing.clear();
        cutShort.clear();
        received.clear();
        sandbox = "0";
        version = 13;
        force = false;
    }

    public static synchronized void ban(String account) {
        banned.add(account);
    }

    public static synchronized void offerVersion(int version, boolean force) {
        GameServer.version = version;
        GameServer.force = force;
    }

    public static synchronized void setSandbox(String sandbox) {
        GameServer.sandbox = sandbox;
    }

    public static synchronized void fail(String path) {
        failing.add(path);
    }

    /** Test control: replies on this path send their headers and half the body, then drop the connection. */
    public static synchronized void cutShort(String path) {
        cutShort.add(path);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String raw = method.equals("GET")
                ? ex.getRequestURI().getRawQuery()
                : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> f = parse(raw);
        List<String> pairs = new ArrayList<>();
        f.forEach((k, v) -> pairs.add(k + "=" + v));
        received.add(method + " " + path + (pairs.isEmpty() ? "" : " " + String.join("&", pairs)));
        if (isCutShort(path)) {
            byte[] bytes = reply(200, "cut short").toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes, 0, bytes.length / 2);
            ex.getResponseBody().flush();
            ex.close(); // fewer bytes than announced: the server closes the connection
            return;
        }
        if (isFailing(path)) {
            send(ex, 500, "text/plain", "failing on purpose");
            return;
        }
        JsonObject json = answer(path, f, ex.getRequestHeaders().getFirst("device"),
                ex.getRequestHeaders().getFirst("token"));
        if (json == null) {
            send(ex, 404, "text/plain", "not found");
        } else {
            send(ex, 200, "application/json", json.toString());
        }
    }

    private static synchronized boolean isFailing(String path) {
        return failing.contains(path);
    }

    private static synchronized boolean isCutShort(String path) {
        return cutShort.contains(path);
    }

    private static synchronized JsonObject answer(String path, Map<String, String> f, String device, String token) {
        return switch (path) {
            case "/user/login" -> login(f, device);
            case "/user/register" -> register(f);
            case "/user/silentlogin" -> tokens.containsKey(f.get("token"))
                    ? reply(200, "ok") : reply(401, "unknown token");
            case "/upgrade" -> upgrade();
            case "/pay/order" -> order(f, token);
            case "/pay/callback" -> callback(f);
            case "/pay/error", "/UploadError" -> reply(200, "ok"); // kept in received
            case "/point" -> new JsonObject(); // kept in received
            default -> null;
        };
    }

    private static JsonObject login(Map<String, String> f, String device) {
        String type = f.getOrDefault("account_type", "");
        String id = f.getOrDefault("account", "");
        String account = switch (type) {
            case "1" -> f.getOrDefault("password", "").equals(passwords.get(id)) ? id : null;
            case "2" -> "g" + id;
            case "3" -> "f" + id;
            case "4" -> visitors.computeIfAbsent(device, d -> "v" + (visitors.size() + 1));
            default -> null;
        };
        if (account == null) {
            return reply(201, type.equals("1") ? "wrong email or password" : "unknown account_type");
        }
        if (banned.contains(account)) {
            return reply(402, "account is banned");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JsonObject r = reply(200, "ok");
        r.addProperty("token", token);
        r.addProperty("account", account);
        r.addProperty("is_register", loggedIn.add(account) ? 1 : 0);
        r.addProperty("sandbox", sandbox);
        return r;
    }

    private static JsonObject register(Map<String, String> f) {
        if (passwords.putIfAbsent(f.getOrDefault("email", ""), f.getOrDefault("password", "")) != null) {
            return reply(203, "email already registered");
        }
        return reply(200, "ok");
    }

    private static JsonObject upgrade() {
        JsonObject data = new JsonObject();
        data.addProperty("version", version);
        data.addProperty("url", "http://127.0.0.1:18090/app");
        data.addProperty("is_force", force ? 1 : 0);
        JsonObject r = reply(200, "ok");
        r.add("data", data);
        return r;
    }

    private static JsonObject order(Map<String, String> f, String token) {
        String sn = "sn" + (++orderCount);
        orders.put(sn, new Order(f.getOrDefault("productId", ""), f.getOrDefault("price_amount_micros", ""),
                f.getOrDefault("price_currency_code", ""), tokens.get(token)));
        JsonObject r = reply(200, "ok");
        r.addProperty("order_sn", sn);
        return r;
    }

    private static JsonObject callback(Map<String, String> f) {
        String sn = f.get("order_sn");
        Order o = orders.get(sn);
        if (o == null) {
            return reply(204, "unknown order_sn");
        }
        if (paid.contains(sn)) {
            return reply(204, "order_sn already paid");
        }
        if (!o.product().equals(productOf(f.getOrDefault("purchase_data", "")))) {
            return reply(204, "purchase_data productId does not match the order");
        }
        paid.add(sn);
        JsonObject data = new JsonObject();
        data.addProperty("sku_id", o.product());
        data.addProperty("price_amount_micros", o.micros());
        data.addProperty("price_currency_code", o.currency());
        JsonObject r = reply(200, "ok");
        r.add("data", data);
        return r;
    }

    private static String productOf(String purchaseData) {
        try {
            return JsonParser.parseString(purchaseData).getAsJsonObject().get("productId").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject reply(int status, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        return r;
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> f = new LinkedHashMap<>();
        if (raw == null) {
            return f;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return f;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
