package org.ta.easy.queries.payment.wayforpay;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Cards;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.utils.net.OkAsyncPost;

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
        final Handler main = new Handler(Looper.getMainLooper());
        new ApiQuery("get_cards", options.getService().getId(), options.getClient().getPhone(), options.getClient().getCode())
                .post(new OkAsyncPost.CustomCallback() {
                    @Override
                    public void onSucess(String value) {
                        try {
                            JSONArray list = new JSONObject(value).getJSONArray("get_cards");
                            final List<Cards> cards = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                cards.add(new Cards(list.getJSONObject(i)));
                            }
                            main.post(() -> listener.onSuccess(cards));
                        } catch (JSONException e) {
                            onFailure(value);
                        }
                    }

                    @Override
                    public void onFailure(final String value) {
                        main.post(() -> listener.onError(new Exception(value)));
                    }
                });
    }
}
