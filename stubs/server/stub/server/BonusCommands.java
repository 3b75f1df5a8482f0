// Stands in for the server's bonus accounts: the get_bonus command and the promo endpoint /taxi/bonus/,
// crediting a promo code of data.json to a client (phone) once per service (id_taxi).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class BonusCommands {
    private BonusCommands() {
    }

    static double balance(Map<String, Object> client) {
        Object bonus = client.get("bonus");
        return bonus == null ? 0 : (Double) bonus;
    }

    /** The client's account at the request's service. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> account(TaxiServer server, TaxiServer.Params p) {
        return (Map<String, Object>) server.client(p.str("phone")).computeIfAbsent("bonus " + p.str("id_taxi"), k -> new HashMap<String, Object>());
    }

    static Object getBonus(TaxiServer server, TaxiServer.Params p) {
        JsonObject o = new JsonObject();
        o.addProperty("bonus", balance(account(server, p)));
        return o;
    }

    @SuppressWarnings("unchecked")
    static JsonObject promo(TaxiServer server, TaxiServer.Params p) {
        String code = p.str("promo"), phone = p.str("phone");
        JsonObject o = TaxiServer.fail("unknown or used code");
        synchronized (server) {
            Map<String, Object> client = account(server, p);
            Set<String> used = (Set<String>) client.computeIfAbsent("promo_used", k -> new HashSet<String>());
            for (JsonElement e : server.data().getAsJsonArray("promo_codes")) {
                JsonObject promo = e.getAsJsonObject();
                if (phone != null && !phone.isEmpty() && promo.get("code").getAsString().equals(code) && used.add(code)) {
                    double bonus = promo.get("bonus").getAsDouble();
                    client.put("bonus", balance(client) + bonus);
                    o = new JsonObject();
                    o.addProperty("bonus", bonus);
                    o.addProperty("balance", balance(client));
                }
            }
        }
        o.addProperty("status", o.has("error") ? 0 : 1);
        JsonObject answer = new JsonObject();
        answer.add("promo", o);
        return answer;
    }
}
