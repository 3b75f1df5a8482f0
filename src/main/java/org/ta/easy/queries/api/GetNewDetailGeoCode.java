package org.ta.easy.queries.api;

import android.content.Context;

import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.utils.net.OkAsyncPost;

/**
 * The details of a suggestion that came without a geocode: the reverse geocode of its place id; the
 * answer is read as NewGeocode.
 */
public class GetNewDetailGeoCode {
    public interface CustomCallback extends OkAsyncPost.CustomCallback {
    }

    private final ApiQuery mQuery;

    public GetNewDetailGeoCode(Context context, int idTaxi, String phone, String code, String placeId, String sessionToken, String locale) {
        // This uses the same query name as the coordinate reverse geocode, but is keyed by
        // place_id and session_token instead of lat and lng.
        mQuery = new ApiQuery("map_reverse_geocode_v2", idTaxi, phone, code, "place_id", placeId, "session_token", sessionToken, "locale", locale);
    }

    /** The callback runs off the main thread. */
    public void getAutDetailCompl(CustomCallback callback) {
        mQuery.post(callback);
    }
}
