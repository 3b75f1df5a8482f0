/*
 * Sends one card request from inside the constructor, for the service and client taken from the
 * given options, with the card id as id_card. Whatever payload comes back counts as success and is
 * not read. An error's text is wrapped in an Exception for the listener.
 */
package org.ta.easy.queries.payment.wayforpay;

import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.Options;

/**
 * Makes a saved card the default (set_default_card) or deletes it (delete_card) at once; the
 * listener is told on the main thread.
 */
public class QueryCardMenage {
    public enum Action { DEFAULT, DELETE }

    public interface OnWfpSetDefaultListener {
        void onSuccess();

        void onError(Exception t);
    }

    public QueryCardMenage(Options options, String idCard, Action action, final OnWfpSetDefaultListener listener) {
        // Only DEFAULT maps to set_default_card; every other action is sent as delete_card.
        new ApiQuery(action == Action.DEFAULT ? "set_default_card" : "delete_card", options.getService().getId(),
                options.getClient().getPhone(), options.getClient().getCode(), "id_card", idCard)
                .ask(new ApiQuery.Answer() {
                    @Override
                    public void onAnswer(Object payload) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(String message) {
                        listener.onError(new Exception(message));
                    }
                });
    }
}
