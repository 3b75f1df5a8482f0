package org.ta.easy.queries.api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Driver;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncPost;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the service for its free cars near a point, nearest first; the listener hears on the main
 * thread.
 */
public class SelectCars {

    public interface OnFreeCarListener {
        void onShowNearestCars(List<Driver> drivers);

        void onEmptyNearestCars();

        void onError(ServerFails error);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SelectCars(Options options, LatLng point, final OnFreeCarListener listener) {
        new ApiQuery("get_free_cars", options.getService().getId(), options.getClient().getPhone(), options.getClient().getCode(),
                "lat", point.latitude, "lng", point.longitude).post(new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(String value) {
                final List<Driver> drivers = new ArrayList<>();
                JSONArray cars = null;
                try {
                    cars = new JSONObject(value).optJSONArray("get_free_cars");
                } catch (JSONException ignored) {
                }
                for (int i = 0; cars != null && i < cars.length(); i++) {
                    drivers.add(new Driver(cars.optJSONObject(i)));
                }
                final boolean failed = cars == null;
                mHandler.post(() -> {
                    if (failed) listener.onError(ServerFails.SERVER_ERROR);
                    else if (drivers.isEmpty()) listener.onEmptyNearestCars();
                    else listener.onShowNearestCars(drivers);
                });
            }

            @Override
            public void onFailure(String value) {
                mHandler.post(() -> listener.onError(ServerFails.HTTP_OTHER));
            }
        });
    }
}
