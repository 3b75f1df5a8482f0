/*
 * Fetches the list of taxi services, optionally near a location, and turns each entry of the
 * reply's taxi_list array into a TaxiService for the listener. The constructor builds and sends
 * the query at once, and onParse reads the reply. On a parse failure or an onError call the
 * listener gets an error and then onCacheRead, so it can fall back to stored data.
 */
package org.ta.easy.queries.api;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

public class TaxiServices extends OkAsyncQuery {
    public interface OnTaxiServiceTaskListener{

        void onSuccess(List<TaxiService> services);

        void onError(ServerFails fails);
        void onCacheRead();
    }

    /**
     * Set by onError; once true, onParse reports HTTP_TIMEOUT instead of parsing.
     */
    private boolean mTimeOut = false;

    private final OnTaxiServiceTaskListener mListener;

    @SuppressWarnings("ConstantConditions")
    public TaxiServices(LatLng loc, OnTaxiServiceTaskListener listener){
        mListener = listener;
        Uri.Builder builder = Uri.parse("https://dispatch.example").buildUpon()
                .encodedPath(String.format("/taxi_list/%s", "list_sample.php"))
                .appendQueryParameter("get_taxi_list", "1")
                .appendQueryParameter("json_view", "1");

        if(loc != null){
            builder.appendQueryParameter("lat", String.valueOf(loc.latitude))
                    .appendQueryParameter("lng", String.valueOf(loc.longitude));
        }
        String query = builder.build().toString();
        Log.e("dgpfdgofdog", query);
        getQuery(query);
    }


    @Override
    protected void onParse(ResponseBody body, String value, String url, int httpStatus) {
        if (!mTimeOut && value != null) {
            List<TaxiService> services = new ArrayList<>();
            try {
                JSONObject data = new JSONObject(value);
                // getJSONArray throws when taxi_list is missing or not an array, which ends in the
                // catch below.
                JSONArray taxiList = data.getJSONArray("taxi_list");
                if (taxiList == null) {
                    if (mListener != null)
                        mListener.onError(ServerFails.SERVER_ERROR);
                    return;
                }
                for (int i = 0; i < taxiList.length(); i++) {
                    JSONObject jsonObject = taxiList.getJSONObject(i);
                    services.add(new TaxiService(jsonObject));
                }
                // An empty list leads to no callback at all, neither success nor error.
                if (mListener != null && !services.isEmpty()) {
                    mListener.onSuccess(services);
                }
            } catch (JSONException e) {
                // Unparseable JSON reports SERVER_ERROR and then onCacheRead.
                if (mListener != null) {
                    mListener.onError(ServerFails.SERVER_ERROR);
                    mListener.onCacheRead();
                }
            }
        } else {
            // A null body, or a prior onError, gives HTTP_TIMEOUT without onCacheRead.
            if (mListener != null) {
                mListener.onError(ServerFails.HTTP_TIMEOUT);
            }
        }
    }

    @Override
    public void onError(IOException e, int httpStatus) {
        mTimeOut = true;
        if (mListener != null) {
            // An HTTP status between 200 and 300 is reported as a server error and any other value as
            // HTTP_OTHER. onCacheRead runs after either one, so the caller can show cached
            // services.
            if (httpStatus >= 200 && httpStatus <= 300) {
                mListener.onError(ServerFails.SERVER_ERROR);
            } else {
                mListener.onError(ServerFails.HTTP_OTHER);
            }
            mListener.onCacheRead();
        }
    }
}
