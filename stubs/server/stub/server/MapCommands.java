// Stands in for the server's map-screen commands: reverse geocoding over the known addresses, the
// client's top destinations, favourite addresses and saved cards (kept per client phone).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapCommands {
    private static final double NEAR_KM = 0.3;

    private MapCommands() {
    }

    /**
     * The nearest known address (given a place_id: that place, its details); farther than 300 m, a
     * place with an empty main and no geocode.
     */
    static Object reverseGeocode(TaxiServer server, TaxiServer.Params p) {
        if (p.str("place_id") != null) return AddressCommands.place(server, p);
        JsonObject found = nearest(server, p.num("lat", 0), p.num("lng", 0));
        if (found != null) return found;
        JsonObject none = new JsonObject();
        for (String key : new String[]{"main", "secondary", "place_id"}) none.addProperty(key, "");
        return none;
    }

    /** The known address nearest to the point within 300 m, or null. */
    static JsonObject nearest(TaxiServer server, double lat, double lng) {
        double best = NEAR_KM;
        JsonObject found = null;
        for (JsonElement e : server.data().getAsJsonArray("addresses")) {
            JsonObject coords = e.getAsJsonObject().getAsJsonObject("geocode").getAsJsonObject("coords");
            double d = TaxiServer.distanceKm(lat, lng, coords.get("lat").getAsDouble(), coords.get("lng").getAsDouble());
            if (d <= best) {
                best = d;
                found = e.getAsJsonObject();
            }
        }
        return found;
    }

    /** The client's destinations, most frequent first (ties in the order first seen). */
    static Object topAddresses(TaxiServer server, TaxiServer.Params p) {
        Map<String, Integer> counts = destinations(server, p.str("phone"));
        List<String> ids = new ArrayList<>(counts.keySet());
        ids.sort((a, b) -> counts.get(b) - counts.get(a));
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject address = address(server, id);
            if (address != null) list.add(address);
        }
        return list;
    }

    static Object favorites(TaxiServer server, TaxiServer.Params p) {
        return list(server, p.str("phone"), "favorites");
    }

    static Object cards(TaxiServer server, TaxiServer.Params p) {
        return list(server, p.str("phone"), "cards");
    }

    /** A trip of the client to the known address placeId (what an order records). */
    public static void addDestination(TaxiServer server, String phone, String placeId) {
        synchronized (server) {
            destinations(server, phone).merge(placeId, 1, Integer::sum);
        }
    }

    /** Stores the known address placeId as the client's favourite of that type (home, work, favorite). */
    public static void storeFavorite(TaxiServer server, String phone, String type, String placeId) {
        synchronized (server) {
            JsonObject address = address(server, placeId);
            AddressCommands.saveFavorite(server, phone, type, address.get("main").getAsString(), address, 0);
        }
    }

    /** A test's own call: the client has saved this card. */
    public static void addCard(TaxiServer server, String phone, String cardNumber, boolean isDefault) {
        synchronized (server) {
            JsonArray list = list(server, phone, "cards");
            JsonObject card = new JsonObject();
            card.addProperty("id", String.valueOf(server.client(phone).merge("cards_added", 1, (a, b) -> (Integer) a + 1)));
            card.addProperty("card_number", cardNumber);
            card.addProperty("default", isDefault);
            list.add(card);
        }
    }

    static JsonObject address(TaxiServer server, String placeId) {
        for (JsonElement e : server.data().getAsJsonArray("addresses")) {
            if (e.getAsJsonObject().get("place_id").getAsString().equals(placeId)) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> destinations(TaxiServer server, String phone) {
        return (Map<String, Integer>) server.client(phone).computeIfAbsent("destinations", k -> new LinkedHashMap<String, Integer>());
    }

    static JsonArray list(TaxiServer server, String phone, String key) {
        return (JsonArray) server.client(phone).computeIfAbsent(key, k -> new JsonArray());
    }
}
