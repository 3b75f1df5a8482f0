// Stands in for the taxi service's order commands: placing orders (JSON create_order and the older
// GET new_order), the cost of a route, the free cars near a point and the web payment's confirm_order.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class OrderCommands {
    private static final double CARS_RADIUS_KM = 3;

    private OrderCommands() {
    }

    /** The client's orders, oldest first (made on first use). */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> orders(TaxiServer server, String phone) {
        return (List<JsonObject>) server.client(phone).computeIfAbsent("orders", k -> new ArrayList<JsonObject>());
    }

    /** A test's own call: the client has paid the order. */
    public static void markPaid(TaxiServer server, String phone, String idOrder) {
        synchronized (server) {
            JsonObject order = find(server, phone, idOrder);
            if (order != null) order.addProperty("paid", true);
        }
    }

    static JsonObject find(TaxiServer server, String phone, String idOrder) {
        for (JsonObject o : orders(server, phone)) {
            if (o.get("id_order").getAsString().equals(idOrder)) return o;
        }
        return null;
    }

    static Object createOrder(TaxiServer server, TaxiServer.Params p) {
        List<JsonObject> route = new ArrayList<>();
        JsonElement details = p.get("route_details");
        for (int i = 0; details != null && i < details.getAsJsonArray().size(); i++) {
            JsonObject a = details.getAsJsonArray().get(i).getAsJsonObject().deepCopy();
            JsonObject coords = a.getAsJsonObject("coords");
            a.add("lat", coords == null ? null : coords.get("lat"));
            a.add("lng", coords == null ? null : coords.get("lng"));
            route.add(a);
        }
        JsonObject o = place(server, p, route, p.str("tariff"), p.get("tariff_add"));
        if (o.has("id_order") && p.num("pay_type", 0) == 2 && webPayment(server, p)) {
            o.addProperty("status", 2);
            o.add("data", webPayment(o.get("id_order").getAsString()));
        }
        return o;
    }

    /** The web payment page of an order: where and how to open it. */
    static JsonObject webPayment(String idOrder) {
        JsonObject data = new JsonObject();
        data.addProperty("url", "http://127.0.0.1/pay/page?order=" + idOrder);
        data.addProperty("method", "POST");
        data.addProperty("body", "{\"id_payment\":\"p" + idOrder + "\"}");
        return data;
    }

    private static boolean webPayment(TaxiServer server, TaxiServer.Params p) {
        int sys = server.service(p).getAsJsonObject("settings").get("id_payment_sys").getAsInt();
        return sys == 3 || sys == 5;
    }

    static Object newOrder(TaxiServer server, TaxiServer.Params p) {
        List<JsonObject> route = new ArrayList<>();
        for (int i = 0; p.get("addr[" + i + "][lat]") != null; i++) {
            JsonObject a = new JsonObject();
            for (String key : new String[]{"city", "street", "home", "entrance", "lat", "lng"}) {
                a.addProperty(key, p.str("addr[" + i + "][" + key + "]"));
            }
            route.add(a);
        }
        return place(server, p, route, p.str("car_type"), p.get("add_tariff"));
    }

    /** Stores the order for the client, or answers error 1 (unknown client) or 2 (unusable route). */
    private static JsonObject place(TaxiServer server, TaxiServer.Params p, List<JsonObject> route, String tariff,
                                    JsonElement additional) {
        JsonObject o = new JsonObject();
        String phone = p.str("phone");
        double cost = cost(server, p, route, tariff, additional);
        if (phone == null || phone.isEmpty() || server.service(p) == null || Double.isNaN(cost)) {
            o.addProperty("status", 0);
            o.addProperty("error", phone == null || phone.isEmpty() || server.service(p) == null ? 1 : 2);
            return o;
        }
        JsonObject data = server.data();
        int id = data.has("next_order") ? data.get("next_order").getAsInt() : 1001;
        data.addProperty("next_order", id + 1);
        JsonObject order = new JsonObject();
        order.addProperty("id_order", String.valueOf(id));
        order.addProperty("id_taxi", p.str("id_taxi"));
        order.addProperty("status", "active");
        JsonArray points = new JsonArray();
        route.forEach(points::add);
        order.add("route", points);
        order.addProperty("tariff", tariff);
        order.addProperty("cost", cost);
        order.addProperty("pay_type", (int) p.num("pay_type", 0));
        order.addProperty("id_car", (int) p.num("id_car", 0));
        order.addProperty("advanced", p.str("advanced"));
        order.addProperty("paid", false);
        orders(server, phone).add(order);
        JsonObject last = route.get(route.size() - 1);
        JsonObject known = MapCommands.nearest(server, number(last.get("lat")), number(last.get("lng")));
        if (known != null) MapCommands.addDestination(server, phone, known.get("place_id").getAsString());
        o.addProperty("status", 1);
        o.addProperty("id_order", String.valueOf(id));
        return o;
    }

    static Object calculateCost(TaxiServer server, TaxiServer.Params p) {
        List<JsonObject> route = new ArrayList<>();
        JsonElement points = p.get("route");
        for (int i = 0; points != null && i < points.getAsJsonArray().size(); i++) {
            route.add(points.getAsJsonArray().get(i).getAsJsonObject());
        }
        double cost = cost(server, p, route, p.str("tariff"), p.get("tariff_add"));
        if (Double.isNaN(cost)) {
            JsonObject o = TaxiServer.fail("a route point has no coordinates");
            o.addProperty("error", 2);
            return o;
        }
        JsonObject o = new JsonObject();
        o.addProperty("cost", cost);
        o.addProperty("bonus", p.str("phone") == null ? 0 : BonusCommands.balance(BonusCommands.account(server, p)));
        return o;
    }

    /**
     * start_price + price_km x route length (km) + the additional options' prices, at least
     * min_price, rounded to cents; NaN for an empty route or a point without coordinates.
     */
    private static double cost(TaxiServer server, TaxiServer.Params p, List<JsonObject> route, String carType, JsonElement additional) {
        JsonObject service = server.service(p);
        if (service == null || route.isEmpty()) return Double.NaN;
        double km = 0, lat = 0, lng = 0;
        for (int i = 0; i < route.size(); i++) {
            JsonObject a = route.get(i);
            double la = number(a.get("lat")), ln = number(a.get("lng"));
            if (la == 0 || ln == 0 || Double.isNaN(la) || Double.isNaN(ln)) return Double.NaN;
            if (i > 0) km += TaxiServer.distanceKm(lat, lng, la, ln);
            lat = la;
            lng = ln;
        }
        JsonObject tariffs = service.getAsJsonObject("tariffs");
        JsonObject tariff = tariffs.getAsJsonArray("tariffs").get(0).getAsJsonObject();
        for (JsonElement t : tariffs.getAsJsonArray("tariffs")) {
            if (t.getAsJsonObject().get("car_type").getAsString().equals(carType)) tariff = t.getAsJsonObject();
        }
        double cost = tariff.get("start_price").getAsDouble() + tariff.get("price_km").getAsDouble() * km;
        for (int i = 0; additional != null && i < additional.getAsJsonArray().size(); i++) {
            for (JsonElement t : tariffs.getAsJsonArray("additional")) {
                if (t.getAsJsonObject().get("id").getAsString().equals(additional.getAsJsonArray().get(i).getAsString())) {
                    cost += t.getAsJsonObject().get("price").getAsDouble();
                }
            }
        }
        return Math.round(Math.max(cost, tariff.get("min_price").getAsDouble()) * 100) / 100.0;
    }

    private static double number(JsonElement e) {
        return e == null || e.isJsonNull() ? Double.NaN : e.getAsDouble();
    }

    static Object freeCars(TaxiServer server, TaxiServer.Params p) {
        double lat = p.num("lat", 0), lng = p.num("lng", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.data().getAsJsonArray("cars")) {
            JsonObject car = e.getAsJsonObject().deepCopy();
            double km = TaxiServer.distanceKm(lat, lng, car.get("lat").getAsDouble(), car.get("lng").getAsDouble());
            car.addProperty("distance", Math.round(km * 1000));
            if (km <= CARS_RADIUS_KM) found.add(car);
        }
        found.sort(Comparator.comparingDouble(c -> c.get("distance").getAsDouble()));
        return found;
    }

    static Object confirmOrder(TaxiServer server, TaxiServer.Params p) {
        JsonObject order = p.str("phone") == null || p.str("id_order") == null ? null
                : find(server, p.str("phone"), p.str("id_order").trim());
        JsonObject o = new JsonObject();
        o.addProperty("status", order != null && order.get("paid").getAsBoolean() ? 1 : 0);
        return o;
    }
}
