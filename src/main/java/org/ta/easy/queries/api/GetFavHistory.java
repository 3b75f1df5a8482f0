package org.ta.easy.queries.api;

import android.content.Context;

import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.utils.net.OkAsyncPost;

/**
 * The client's most frequent destinations (get_top_addresses); the answer is read as GetTopAdress.
 */
public class GetFavHistory {
    public interface CustomCallback extends OkAsyncPost.CustomCallback {
    }

    private final ApiQuery mQuery;

    public GetFavHistory(Context context, int idTaxi, String phone, String code, String locale) {
        // Besides service id, phone and code, only the locale is sent. The server chooses which
        // addresses come back.
        mQuery = new ApiQuery("get_top_addresses", idTaxi, phone, code, "locale", locale);
    }

    /** The callback runs off the main thread. */
    public void getHis(CustomCallback callback) {
        mQuery.post(callback);
    }
}
