// Stands in for the taxi service's dispatch and API server: the service list of dispatch.example and
// the client API (get_taxi_light.php), on 127.0.0.1 over http (80) and https (443), working on data.json.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TaxiServer {

    /** A client API command; its result goes under the command's name in the answer. */
    public interface Command {
        Object handle(TaxiServer server, Params p);
    }

    private static final Map<String, Command> COMMANDS = new HashMap<>();
    static {
        COMMANDS.put("get_settings", TaxiServer::getSettings);
        COMMANDS.put("get_bonus", BonusCommands::getBonus);
        COMMANDS.put("map_reverse_geocode_v2", MapCommands::reverseGeocode);
        COMMANDS.put("get_top_addresses", MapCommands::topAddresses);
        COMMANDS.put("get_favorite_addresses", MapCommands::favorites);
        COMMANDS.put("get_cards", MapCommands::cards);
        COMMANDS.put("map_autocomplete", AddressCommands::autocomplete);
        COMMANDS.put("undefined_address", AddressCommands::undefinedAddress);
        COMMANDS.put("add_favorite_address", AddressCommands::addFavorite);
        COMMANDS.put("delete_favorite_address", AddressCommands::deleteFavorite);
        COMMANDS.put("create_order", OrderCommands::createOrder);
        COMMANDS.put("new_order", OrderCommands::newOrder);
        COMMANDS.put("calculate_cost", OrderCommands::calculateCost);
        COMMANDS.put("get_free_cars", OrderCommands::freeCars);
        COMMANDS.put("confirm_order", OrderCommands::confirmOrder);
        COMMANDS.put("get_orders", PaymentCommands::orders);
        COMMANDS.put("cancel_order", PaymentCommands::cancel);
        COMMANDS.put("get_order_status", PaymentCommands::status);
        COMMANDS.put("get_payment_token", PaymentCommands::token);
        COMMANDS.put("set_default_card", PaymentCommands::setDefaultCard);
        COMMANDS.put("delete_card", PaymentCommands::deleteCard);
        COMMANDS.put("add_card", PaymentCommands::addCard);
        COMMANDS.put("check_card", PaymentCommands::checkCard);
        COMMANDS.put("pay_order", PaymentCommands::payOrder);
        COMMANDS.put("rate_driver", PaymentCommands::rate);
    }

    private static final List<String> SERVER_ONLY = Arrays.asList("radius_km", "api", "settings", "info", "tariffs");
    private static TaxiServer instance;

    private final Path dir = Paths.get("stubs/server");
    private final Gson gson = new Gson();
    private final List<Params> log = new ArrayList<>();
    private final Map<String, Map<String, Object>> clients = new HashMap<>();
    private JsonObject data;
    /** While set, every connection is closed unanswered, as if the server could not be reached. */
    public volatile boolean offline;
    /** While set, every request is answered with this text, as a server answering oddly. */
    public volatile String answer;
    /** Commands a test answers its own way (one that throws answers 500); reset forgets them. */
    public final Map<String, Command> overrides = Collections.synchronizedMap(new HashMap<>());

    public static synchronized TaxiServer start() {
        if (instance == null) {
            TaxiServer server = new TaxiServer();
            server.reset();
            server.listen();
            instance = server;
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Taxi server stand-in on http://127.0.0.1 and https://127.0.0.1");
        Thread.currentThread().join();
    }

    /** Reloads data.json and forgets every request and everything stored for clients. */
    public synchronized void reset() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("data.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        log.clear();
        clients.clear();
        offline = false;
        answer = null;
        overrides.clear();
    }

    public synchronized JsonObject data() {
        return data;
    }

    /** The service named by the request's id_taxi, with its settings, info and tariffs, or null. */
    public synchronized JsonObject service(Params p) {
        for (JsonElement e : data.getAsJsonArray("services")) {
            if (e.getAsJsonObject().get("id_taxi").getAsDouble() == p.num("id_taxi", -1)) return e.getAsJsonObject();
        }
        return null;
    }

    /** What is kept for one client (phone): a free map that commands fill. */
    public synchronized Map<String, Object> client(String phone) {
        return clients.computeIfAbsent(phone, k -> new HashMap<>());
    }

    /** The parameters of the last request of that command, or null. */
    public synchronized Params lastRequest(String command) {
        for (int i = log.size() - 1; i >= 0; i--) {
            if (command.equals(log.get(i).str("command"))) return log.get(i);
        }
        return null;
    }

    public synchronized List<Params> requests() {
        return new ArrayList<>(log);
    }

    /** A command's error payload. */
    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 1);
        o.addProperty("error_data", message);
        return o;
    }

    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Object getSettings(TaxiServer server, Params p) {
        JsonObject service = server.service(p);
        if (service == null) return fail("unknown service");
        JsonObject o = new JsonObject();
        for (String key : new String[]{"settings", "info", "tariffs", "api"}) o.add(key, service.get(key));
        return o;
    }

    private synchronized JsonObject taxiList(Params p) {
        final double lat = p.num("lat", Double.NaN), lng = p.num("lng", Double.NaN);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("services")) {
            JsonObject s = e.getAsJsonObject();
            if (Double.isNaN(lat) || Double.isNaN(lng) || distanceTo(s, lat, lng) <= s.get("radius_km").getAsDouble()) {
                found.add(s);
            }
        }
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) found.sort(Comparator.comparingDouble(s -> distanceTo(s, lat, lng)));
        JsonArray list = new JsonArray();
        for (JsonObject s : found) {
            JsonObject record = s.deepCopy();
            for (String key : SERVER_ONLY) record.remove(key);
            list.add(record);
        }
        JsonObject o = new JsonObject();
        o.add("taxi_list", list);
        return o;
    }

    private static double distanceTo(JsonObject s, double lat, double lng) {
        return distanceKm(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble());
    }

    private JsonObject command(Params p) {
        String name = p.str("command");
        Command command = overrides.getOrDefault(name, COMMANDS.get(name));
        synchronized (this) {
            log.add(p);
            if (command == null) return null;
            JsonObject o = new JsonObject();
            o.add(name, gson.toJsonTree(command.handle(this, p)));
            JsonObject service = service(p);
            if (service != null) o.add("api", service.get("api"));
            return o;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        if (offline) {
            ex.close();
            return;
        }
        if (answer != null) {
            reply(ex, 200, "application/json", answer);
            return;
        }
        if (ex.getRequestURI().getPath().startsWith("/pay/")) {
            reply(ex, 200, "text/html", "<button onclick='TaxiAdminWFP.closeActivity()'>Done</button>");
            return;
        }
        int code = 200;
        JsonObject answer;
        try {
            JsonObject params = form(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody()).trim();
            if (body.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    params.add(e.getKey(), e.getValue());
                }
            } else if (!body.isEmpty()) {
                for (Map.Entry<String, JsonElement> e : form(body).entrySet()) params.add(e.getKey(), e.getValue());
            }
            Params p = new Params(params);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/taxi_list/list_sample.php")) {
                answer = taxiList(p);
            } else if (path.equals("/taxi/bonus/")) {
                answer = BonusCommands.promo(this, p);
            } else if (path.equals("/taxi/client_app/get_taxi_light.php")) {
                answer = command(p);
                if (answer == null) {
                    code = 400;
                    answer = httpError("unknown command");
                }
            } else {
                code = 404;
                answer = httpError("not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer = httpError(e.toString());
        }
        reply(ex, code, "application/json", answer.toString());
    }

    private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject httpError(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    /** Reads a query string as PHP does: "x[]" keys gather into an array "x", otherwise the last value wins. */
    private static JsonObject form(String raw) {
        JsonObject o = new JsonObject();
        if (raw == null) return o;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = decode(i < 0 ? pair : pair.substring(0, i)), value = i < 0 ? "" : decode(pair.substring(i + 1));
            // A key such as "x[k]" stays a plain key here, unlike PHP, which builds a nested array
            // "x" holding the entry "k". PHP also turns dots and spaces in a top-level name into
            // underscores, which this stub does not.
            if (key.endsWith("[]")) {
                key = key.substring(0, key.length() - 2);
                if (!o.has(key)) o.add(key, new JsonArray());
                o.getAsJsonArray(key).add(value);
            } else {
                o.addProperty(key, value);
            }
        }
        return o;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private void listen() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            Executor pool = Executors.newFixedThreadPool(4);
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", this::serve);
                server.setExecutor(pool);
                server.start();
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("taxi server stand-in cannot listen on 127.0.0.1:80 and :443", e);
        }
    }

    private SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] pass = "stubpass".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("keystore.p12"))) {
            store.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** A request's parameters, read alike from a JSON body or a query string. */
    public static class Params {
        private final JsonObject json;

        Params(JsonObject json) {
            this.json = json;
        }

        /** The raw value (arrays and objects stay JSON), or null. */
        public JsonElement get(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? null : e;
        }

        public String str(String key) {
            JsonElement e = get(key);
            return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public double num(String key, double fallback) {
            String s = str(key);
            try {
                return s == null ? fallback : Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }
}
