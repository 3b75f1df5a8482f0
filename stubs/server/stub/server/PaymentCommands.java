// Stands in for the server's trip and payment commands: the client's orders, cancelling, an order's
// state, the payment token, saved cards, paying (a web page, never paid by a request) and rating.
// A ride ends only by a test's call (finishRide); an order is paid only by OrderCommands.markPaid.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class PaymentCommands {
    private static final String CARD_PAGE = "http://127.0.0.1/pay/card";

    private PaymentCommands() {
    }

    /** A test's own call: the ride of the order is over, with its figures. */
    public static void finishRide(TaxiServer server, String phone, String idOrder, String date, String time,
                                  int rideMin, int waitMin, double km) {
        synchronized (server) {
            JsonObject o = OrderCommands.find(server, phone, idOrder);
            o.addProperty("status", "finished");
            o.addProperty("date", date);
            o.addProperty("time", time);
            o.addProperty("ride_min", rideMin);
            o.addProperty("wait_min", waitMin);
            o.addProperty("distance_km", km);
        }
    }

    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject order(TaxiServer server, TaxiServer.Params p) {
        return OrderCommands.find(server, p.str("phone"), String.valueOf(p.str("id_order")).trim());
    }

    /** The client's orders at this service. */
    static Object orders(TaxiServer server, TaxiServer.Params p) {
        JsonArray list = new JsonArray();
        for (JsonObject o : OrderCommands.orders(server, p.str("phone"))) {
            if (o.get("id_taxi").getAsString().equals(p.str("id_taxi"))) list.add(o);
        }
        return list;
    }

    /** Status 1: the active order is cancelled; 0: no such active order. */
    static Object cancel(TaxiServer server, TaxiServer.Params p) {
        JsonObject o = order(server, p);
        boolean active = o != null && o.get("status").getAsString().equals("active");
        if (active) o.addProperty("status", "cancelled");
        return status(active ? 1 : 0);
    }

    static Object status(TaxiServer server, TaxiServer.Params p) {
        JsonObject o = order(server, p);
        return o == null ? TaxiServer.fail("unknown order") : o;
    }

    static Object token(TaxiServer server, TaxiServer.Params p) {
        return "tok-" + p.str("id_taxi") + "-" + p.str("phone");
    }

    private static JsonObject card(TaxiServer server, TaxiServer.Params p) {
        for (JsonElement c : MapCommands.list(server, p.str("phone"), "cards")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(p.str("id_card"))) return c.getAsJsonObject();
        }
        return null;
    }

    static Object setDefaultCard(TaxiServer server, TaxiServer.Params p) {
        JsonObject card = card(server, p);
        if (card == null) return TaxiServer.fail("unknown card");
        for (JsonElement c : MapCommands.list(server, p.str("phone"), "cards")) {
            c.getAsJsonObject().addProperty("default", c == card);
        }
        return status(1);
    }

    static Object deleteCard(TaxiServer server, TaxiServer.Params p) {
        JsonObject card = card(server, p);
        if (card == null) return TaxiServer.fail("unknown card");
        MapCommands.list(server, p.str("phone"), "cards").remove(card);
        return status(1);
    }

    /** The provider's card page; the page stores nothing (MapCommands.addCard is a test's call). */
    static Object addCard(TaxiServer server, TaxiServer.Params p) {
        JsonObject o = new JsonObject();
        o.addProperty("url", CARD_PAGE);
        return o;
    }

    static Object checkCard(TaxiServer server, TaxiServer.Params p) {
        JsonObject o = new JsonObject();
        o.addProperty("has_card", MapCommands.list(server, p.str("phone"), "cards").size() > 0);
        o.addProperty("url", CARD_PAGE);
        return o;
    }

    /**
     * A finished order: 1 when already paid, 2 with the web page for payment systems 3 to 5,
     * otherwise 0 (not paid). Anything else is an error.
     */
    static Object payOrder(TaxiServer server, TaxiServer.Params p) {
        JsonObject o = order(server, p);
        if (o == null || !o.get("status").getAsString().equals("finished")) {
            return TaxiServer.fail(o == null ? "unknown order" : "the ride is not over");
        }
        if (o.get("paid").getAsBoolean()) return status(1);
        if (server.service(p).getAsJsonObject("settings").get("id_payment_sys").getAsInt() < 3) return status(0);
        JsonObject answer = status(2);
        answer.add("data", OrderCommands.webPayment(o.get("id_order").getAsString()));
        return answer;
    }

    /** Stores the rating (1 to 5) of a finished order's driver. */
    static Object rate(TaxiServer server, TaxiServer.Params p) {
        JsonObject o = order(server, p);
        double rating = p.num("rating", 0);
        if (o == null || !o.get("status").getAsString().equals("finished") || rating < 1 || rating > 5) {
            return TaxiServer.fail("no rating for this order");
        }
        o.addProperty("rating", (int) rating);
        return status(1);
    }
}
