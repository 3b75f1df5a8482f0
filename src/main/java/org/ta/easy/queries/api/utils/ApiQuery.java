package org.ta.easy.queries.api.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.net.OkAsyncPost;

/**
 * A client API request: a JSON body with the command, the service and the client (plus the given
 * key/value pairs), posted to the current service's API; the answer is {"command": ..., "api": ...}.
 */
public class ApiQuery {
    /** An answer's payload, or why there is none (the server's error_data or the transport's message). */
    public interface Answer {
        void onAnswer(Object payload) throws JSONException;

        void onError(String message);
    }

    private final JSONObject mBody = new JSONObject();
    private final String mCommand;

    /** A request of the current service's current client. */
    public static ApiQuery current(String command, Object... keysAndValues) {
        Customer client = Customer.getInstance();
        return new ApiQuery(command, TaxiService.getInstance().getId(), client.getPhone(), client.getCode(), keysAndValues);
    }

    public ApiQuery(String command, int idTaxi, String phone, String code, Object... keysAndValues) {
        mCommand = command;
        try {
            // The fixed fields go in first, so a pair with the same key as one of them replaces
            // it.
            mBody.put("command", command).put("id_taxi", idTaxi).put("phone", phone).put("code", code);
            // Pairs are read as key, value; a lone last key is dropped. Keys must be Strings, or
            // the cast throws ClassCastException, which is not caught here.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                mBody.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
    }

    /** The callback runs on OkHttp's thread. */
    public void post(OkAsyncPost.CustomCallback callback) {
        post(TaxiService.getInstance().getUrlString(), callback);
    }

    /** Posts to the given service's API. */
    public void post(String url, OkAsyncPost.CustomCallback callback) {
        OkAsyncPost query = new OkAsyncPost(url);
        query.addHeader("Content-Type", "application/json");
        query.addBodyString(mBody.toString());
        query.doRequest(callback);
    }

    /** Posts and hands the answer to the main thread; a payload with error_data (or a bad answer) is an error. */
    public void ask(final Answer answer) {
        // The handler is tied to the main looper, not to the caller's thread, so ask may be called
        // from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        post(new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(final String value) {
                main.post(() -> {
                    try {
                        // The answer is keyed by the command name, e.g. {"get_cards": [...]}. The
                        // payload may be an object, an array or a plain value.
                        Object payload = new JSONObject(value).get(mCommand);
                        if (payload instanceof JSONObject && ((JSONObject) payload).has("error_data")) {
                            answer.onError(((JSONObject) payload).getString("error_data"));
                        } else {
                            answer.onAnswer(payload);
                        }
                    } catch (JSONException | ClassCastException e) {
                        // This also catches ClassCastException from the casts inside onAnswer, so
                        // a payload of the wrong type reaches onError with the whole raw body.
                        answer.onError(value);
                    }
                });
            }

            @Override
            public void onFailure(final String value) {
                main.post(() -> answer.onError(value));
            }
        });
    }
}
