/*
 * Sends one get_free_cars request for a point, with the service id and the client's phone and
 * code. The answer array is turned into Driver objects for the listener.
 */
package org.ta.easy.queries.api;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.ta.easy.instances.Driver;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;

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

    public SelectCars(Options options, LatLng point, final OnFreeCarListener listener) {
        new ApiQuery("get_free_cars", options.getService().getId(), options.getClient().getPhone(), options.getClient().getCode(),
                "lat", point.latitude, "lng", point.longitude).ask(new ApiQuery.Answer() {
            @Override
            public void onAnswer(Object payload) {
                // The payload is cast to a JSONArray; an element that is not an object reaches
                // Driver as null.
                JSONArray cars = (JSONArray) payload;
                List<Driver> drivers = new ArrayList<>();
                for (int i = 0; i < cars.length(); i++) {
                    drivers.add(new Driver(cars.optJSONObject(i)));
                }
                // An empty answer goes to onEmptyNearestCars, so onShowNearestCars never receives
                // an empty list.
                if (drivers.isEmpty()) listener.onEmptyNearestCars();
                else listener.onShowNearestCars(drivers);
            }

            @Override
            public void onError(String message) {
                // The server's message is dropped; every failure reaches the listener as
                // SERVER_ERROR.
                listener.onError(ServerFails.SERVER_ERROR);
            }
        });
    }
}
