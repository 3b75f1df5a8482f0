package org.ta.easy.queries.api;

import android.content.Context;

import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.utils.net.OkAsyncPost;

/**
 * Stores an address the client typed (undefined_address), with the map point's coordinates or 0, 0
 * for none; the answer holds it as a geocoded place.
 */
public class GetAddNewAdress {
    public interface CustomCallback extends OkAsyncPost.CustomCallback {
    }

    private final ApiQuery mQuery;

    public GetAddNewAdress(Context context, int idTaxi, String phone, String code, String locale, String addressText, double lat, double lng) {
        // After service id, phone and code, the arguments run as name, value pairs. lat and lng
        // are 0 when the text has no map point.
        mQuery = new ApiQuery("undefined_address", idTaxi, phone, code, "locale", locale, "text", addressText, "lat", lat, "lng", lng);
    }

    /** The callback runs off the main thread. */
    public void getAddNew(CustomCallback callback) {
        mQuery.post(callback);
    }
}
