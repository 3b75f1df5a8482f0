package org.ta.easy.queries.api;

import android.content.Context;

import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.utils.net.OkAsyncPost;

/**
 * The client's favourite addresses (get_favorite_addresses); the answer is read as Favorites.
 */
public class GetFavoritesAdress {
    public interface CustomCallback extends OkAsyncPost.CustomCallback {
    }

    private final ApiQuery mQuery;

    public GetFavoritesAdress(Context context, int idTaxi, String phone, String code, String locale) {
        // Besides service id, phone and code, only the locale is sent. The server decides which
        // favourites return.
        mQuery = new ApiQuery("get_favorite_addresses", idTaxi, phone, code, "locale", locale);
    }

    /** The callback runs off the main thread. */
    public void getAutFav(CustomCallback callback) {
        mQuery.post(callback);
    }
}
