// Stands in for the server's address commands: autocomplete over the known addresses and the client's
// typed ones, typed (undefined) addresses, and saving or deleting favourites (kept per client phone).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Locale;

public final class AddressCommands {
    private AddressCommands() {
    }

    /** The places whose main, secondary or street holds the query (any case); named places come without geocode. */
    static Object autocomplete(TaxiServer server, TaxiServer.Params p) {
        String query = p.str("query") == null ? "" : p.str("query").trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement e : places(server, p.str("phone"))) {
            JsonObject place = e.getAsJsonObject().deepCopy(), geocode = place.getAsJsonObject("geocode");
            String text = place.get("main").getAsString() + "\n" + place.get("secondary").getAsString() + "\n" + geocode.get("street").getAsString();
            if (query.isEmpty() || !text.toLowerCase(Locale.ROOT).contains(query)) continue;
            if (geocode.get("type").getAsString().equals("object")) place.remove("geocode");
            found.add(place);
        }
        return found;
    }

    /** The known or typed place with that place_id, with its geocode. */
    static Object place(TaxiServer server, TaxiServer.Params p) {
        for (JsonElement e : places(server, p.str("phone"))) {
            if (e.getAsJsonObject().get("place_id").getAsString().equals(p.str("place_id"))) return e;
        }
        return TaxiServer.fail("unknown place");
    }

    private static JsonArray places(TaxiServer server, String phone) {
        JsonArray all = server.data().getAsJsonArray("addresses").deepCopy();
        all.addAll(MapCommands.list(server, phone, "typed"));
        return all;
    }

    /** Stores the client's typed text as a place in the service's city at lat, lng (0, 0: no coordinates). */
    static Object undefinedAddress(TaxiServer server, TaxiServer.Params p) {
        JsonObject service = server.service(p);
        if (service == null) return TaxiServer.fail("unknown service");
        JsonArray typed = MapCommands.list(server, p.str("phone"), "typed");
        String text = p.str("text") == null ? "" : p.str("text"), city = service.get("city").getAsString();
        JsonObject place = new JsonObject(), geocode = new JsonObject(), coords = new JsonObject();
        coords.addProperty("lat", p.num("lat", 0));
        coords.addProperty("lng", p.num("lng", 0));
        for (String key : new String[]{"home", "entrance", "id_placemark", "place_name"}) geocode.addProperty(key, "");
        geocode.addProperty("type", "undefined");
        geocode.addProperty("city", city);
        geocode.addProperty("street", text);
        geocode.addProperty("precision", 0);
        geocode.add("coords", coords);
        place.addProperty("main", text);
        place.addProperty("secondary", city);
        place.addProperty("place_id", "u" + (typed.size() + 1));
        place.add("geocode", geocode);
        typed.add(place);
        return place;
    }

    static Object addFavorite(TaxiServer server, TaxiServer.Params p) {
        JsonElement address = p.get("address");
        if (p.str("type") == null || address == null || !address.isJsonObject()) return TaxiServer.fail("no address");
        return saveFavorite(server, p.str("phone"), p.str("type"), p.str("name"), address.getAsJsonObject(), (int) p.num("id", 0));
    }

    /** Saves a favourite; it replaces the one with id replaced and, for home or work, the previous one of that type. */
    static JsonObject saveFavorite(TaxiServer server, String phone, String type, String name, JsonObject address, int replaced) {
        JsonArray list = MapCommands.list(server, phone, "favorites");
        int id = 0;
        for (Iterator<JsonElement> i = list.iterator(); i.hasNext(); ) {
            JsonObject old = i.next().getAsJsonObject();
            id = Math.max(id, old.get("id").getAsInt());
            if (old.get("id").getAsInt() == replaced || !type.equals("favorite") && old.get("type").getAsString().equals(type)) i.remove();
        }
        JsonObject favorite = new JsonObject();
        favorite.addProperty("id", id + 1);
        favorite.addProperty("type", type);
        favorite.addProperty("name", name);
        favorite.add("address", address);
        list.add(favorite);
        return favorite;
    }

    /** Whether the client had a favourite with that id (it is gone now). */
    static Object deleteFavorite(TaxiServer server, TaxiServer.Params p) {
        for (Iterator<JsonElement> i = MapCommands.list(server, p.str("phone"), "favorites").iterator(); i.hasNext(); ) {
            if (i.next().getAsJsonObject().get("id").getAsInt() == (int) p.num("id", -1)) {
                i.remove();
                return true;
            }
        }
        return false;
    }
}
