package org.ta.easy.queries.payment;

import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.ServerFails;

/**
 * Asks the server for the client's payment token (get_payment_token) at once; the listener is told
 * on the main thread.
 */
public class PaymentsToken {
    public interface OnPaymentTokenListener {
        void onSuccess(String token);

        void onError(ServerFails serverFails);
    }

    public PaymentsToken(final OnPaymentTokenListener listener) {
        ApiQuery.current("get_payment_token").ask(new ApiQuery.Answer() {
            @Override
            public void onAnswer(Object payload) {
                // A payload of any type is passed on as its text; an object token would arrive as
                // its JSON text.
                listener.onSuccess(payload.toString());
            }

            @Override
            public void onError(String message) {
                // The message is dropped; every failure becomes SERVER_ERROR.
                listener.onError(ServerFails.SERVER_ERROR);
            }
        });
    }
}
