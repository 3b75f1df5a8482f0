package org.ta.easy.queries.payment;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.ServerFails;

/**
 * Asks the server to pay a finished order (pay_order), with the payment token when there is one.
 * Status 1: paid; 2: a web payment page; anything else: not paid. Told on the main thread.
 */
public class PayOrder {
    public interface OnPayListener {
        void onSuccess(boolean paySuccess);

        void onWeb(String url);

        void onError(ServerFails fails);
    }

    public PayOrder(int idOrder, String token, final OnPayListener listener) {
        ApiQuery.current("pay_order", "id_order", String.valueOf(idOrder), "token", token).ask(new ApiQuery.Answer() {
            @Override
            public void onAnswer(Object payload) throws JSONException {
                // A payload that is not an object throws ClassCastException. ApiQuery turns that
                // into onError, which becomes SERVER_ERROR.
                JSONObject answer = (JSONObject) payload;
                // A missing status reads as -1 and counts as not paid.
                int status = answer.optInt("status", -1);
                if (status == 1) {
                    listener.onSuccess(true);
                } else if (status == 2) {
                    // Status 2 requires data.url; without it the JSONException ends in onError.
                    listener.onWeb(answer.getJSONObject("data").getString("url"));
                } else {
                    listener.onError(ServerFails.NONE);
                }
            }

            @Override
            public void onError(String message) {
                // The message is dropped, so every server or transport failure becomes
                // SERVER_ERROR.
                listener.onError(ServerFails.SERVER_ERROR);
            }
        });
    }
}
