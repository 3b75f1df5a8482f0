package org.ta.easy.queries.payment.rivhit;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.ServerFails;

/**
 * Asks the server whether the client has a stored card (check_card); without one, the answer
 * names the card page. Told on the main thread.
 */
public class RivhitCardAvailable {
    public interface OnCardAvailableListener {
        void onCheck();

        void onSuccess();

        void onCardEmpty(RivhitCustomParameter reqres);

        void onError(ServerFails fails);
    }

    public RivhitCardAvailable(final OnCardAvailableListener listener) {
        // onCheck is called synchronously, before the request is sent.
        listener.onCheck();
        ApiQuery.current("check_card").ask(new ApiQuery.Answer() {
            @Override
            public void onAnswer(Object payload) throws JSONException {
                JSONObject answer = (JSONObject) payload;
                // has_card is required. Without it the JSONException ends in onError, which
                // becomes SERVER_ERROR.
                if (answer.getBoolean("has_card")) {
                    listener.onSuccess();
                } else {
                    // When there is no card, url is required.
                    listener.onCardEmpty(new RivhitCustomParameter(answer.getString("url")));
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(ServerFails.SERVER_ERROR);
            }
        });
    }
}
