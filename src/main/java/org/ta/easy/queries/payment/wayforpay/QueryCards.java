/*
 * Fetches the client's saved cards for the service and client in the given options and hands them
 * over as Cards objects. Each array element is read as an object and wrapped in order, so an empty
 * array gives an empty list.
 */
package org.ta.easy.queries.payment.wayforpay;

import org.json.JSONArray;
import org.json.JSONException;
import org.ta.easy.instances.Cards;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.Options;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the client's saved cards (get_cards) at once; the listener is told on the
 * main thread.
 */
public class QueryCards {
    public interface OnWfpCardsListener {
        void onSuccess(List<Cards> cards);

        void onError(Exception t);
    }

    public QueryCards(Options options, final OnWfpCardsListener listener) {
        new ApiQuery("get_cards", options.getService().getId(), options.getClient().getPhone(), options.getClient().getCode())
                .ask(new ApiQuery.Answer() {
                    @Override
                    public void onAnswer(Object payload) throws JSONException {
                        // A payload that is not an array throws ClassCastException, and an element
                        // that is not an object throws JSONException; ApiQuery turns either into
                        // onError with the raw answer.
                        JSONArray list = (JSONArray) payload;
                        List<Cards> cards = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            cards.add(new Cards(list.getJSONObject(i)));
                        }
                        listener.onSuccess(cards);
                    }

                    @Override
                    public void onError(String message) {
                        listener.onError(new Exception(message));
                    }
                });
    }
}
