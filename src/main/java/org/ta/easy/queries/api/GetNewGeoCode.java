package org.ta.easy.queries.api;

import android.content.Context;

import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.utils.net.OkAsyncPost;

/**
 * The server's suggestions for typed text (map_autocomplete); the answer is read as ParserAC.
 */
public class GetNewGeoCode {
    public interface CustomCallback extends OkAsyncPost.CustomCallback {
    }

    private final ApiQuery mQuery;

    public GetNewGeoCode(Context context, int idTaxi, String phone, String code, String query, String sessionToken, String locale) {
        // The session token is sent as given. GetNewDetailGeoCode takes a session token too.
        mQuery = new ApiQuery("map_autocomplete", idTaxi, phone, code, "query", query, "session_token", sessionToken, "locale", locale);
    }

    /** The callback runs off the main thread. */
    public void getAutCompl(CustomCallback callback) {
        mQuery.post(callback);
    }
}
