package org.ta.easy.queries.api.utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.net.OkAsyncPost;

/**
 * A client API request: a JSON body with the command, the service and the client (plus the given
 * key/value pairs), posted to the current service's API; the answer is {"command": ..., "api": ...}.
 */
public class ApiQuery {
    private final JSONObject mBody = new JSONObject();

    public ApiQuery(String command, int idTaxi, String phone, String code, Object... keysAndValues) {
        try {
            mBody.put("command", command).put("id_taxi", idTaxi).put("phone", phone).put("code", code);
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                mBody.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
    }

    /** The callback runs on OkHttp's thread. */
    public void post(OkAsyncPost.CustomCallback callback) {
        OkAsyncPost query = new OkAsyncPost(TaxiService.getInstance().getUrlString());
        query.addHeader("Content-Type", "application/json");
        query.addBodyString(mBody.toString());
        query.doRequest(callback);
    }
}
