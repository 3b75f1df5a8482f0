/*
 * Keeps two sets of markers on a Google map: free cars around a stored position, and arbitrary
 * points. startTimer stores the position and starts a ManageTimer whose doThis posts a SelectCars
 * query, and SelectCars reports back to this class. Each answer replaces the car markers with its
 * drivers. Stopping, a restart or an empty answer removes the car markers, while point markers
 * change only through showMapPointsInRadius.
 */
package org.ta.easy.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Driver;
import org.ta.easy.queries.api.SelectCars;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.BitmapUtil;
import org.ta.easy.utils.ManageTimer;

/**
 * Draws the free cars near a position as markers tagged with their Driver (only when the service
 * shows cars on the map), refreshed on a timer, and marks given points.
 */
public class MarkerDrawer implements SelectCars.OnFreeCarListener {
    /**
     * Interval handed to ManageTimer together with the finish handler.
     */
    private static final long REFRESH = 5000;
    private final GoogleMap mMap;
    private final boolean mShowCars;
    private final BitmapDescriptor mCarIcon;
    /**
     * Only markers this class added, so refreshes and stops remove exactly these and leave other
     * markers on the map.
     */
    private final List<Marker> mCars = new ArrayList<>();
    private final List<Marker> mPoints = new ArrayList<>();
    private ManageTimer mTimer;
    private LatLng mPosition;

    public MarkerDrawer(Context context, GoogleMap map, boolean showCars) {
        mMap = map;
        mShowCars = showCars;
        BitmapUtil util = new BitmapUtil();
        mCarIcon = util.bitmapSizeByScale(util.getBitmap(context, R.drawable.title_car_taxi_list), .5f);
    }

    public void startTimer(LatLng position, boolean start) {
        mPosition = position;
        startTimer(start);
    }

    /**
     * Starts refreshing the cars around the position (only when the service shows cars); false only
     * keeps the refresh stopped. The timer's finish message ends its thread's looper.
     */
    public void startTimer(boolean start) {
        // Stopping first keeps at most one timer from this drawer running, and clears old car
        // markers even when no new refresh starts.
        stopTimer();
        if (!start || !mShowCars || mPosition == null) return;
        // A one-element array lets both lambdas share the looper of the thread that runs
        // checkThis; the finish handler runs on the main looper and quits it.
        final Looper[] worker = new Looper[1];
        Handler finished = new Handler(Looper.getMainLooper(), message -> {
            worker[0].quit();
            return true;
        });
        mTimer = new ManageTimer(finished, REFRESH) {
            @Override
            public boolean checkThis() {
                worker[0] = Looper.myLooper();
                return true;
            }

            @Override
            public void doThis(Handler handler) {
                // mPosition is read when the posted task runs, so each query uses the position
                // stored at that moment.
                handler.post(() -> new SelectCars(new Options(TaxiService.getInstance(), Customer.getInstance()), mPosition, MarkerDrawer.this));
            }
        };
        mTimer.onStart();
    }

    public void stopTimer() {
        if (mTimer != null) mTimer.onStop();
        clearCarsInRadius();
    }

    public void showMapPointsInRadius(boolean show, List<LatLng> points) {
        // Old point markers go first, so passing false or null points only clears them.
        for (Marker marker : mPoints) marker.remove();
        mPoints.clear();
        for (int i = 0; show && points != null && i < points.size(); i++) {
            mPoints.add(mMap.addMarker(new MarkerOptions().position(points.get(i))));
        }
    }

    public void showCarsInRadius(List<Driver> drivers) {
        // Clearing first keeps one marker per driver from the latest answer instead of piling
        // markers up across refreshes; with mShowCars false nothing is added back. drivers must
        // not be null.
        clearCarsInRadius();
        for (int i = 0; mShowCars && i < drivers.size(); i++) {
            Driver driver = drivers.get(i);
            Marker marker = mMap.addMarker(new MarkerOptions().position(driver.getLatLng()).title(driver.getName()).icon(mCarIcon));
            // The tag lets code holding the marker get its Driver back with getTag.
            marker.setTag(driver);
            mCars.add(marker);
        }
    }

    public void clearCarsInRadius() {
        for (Marker marker : mCars) marker.remove();
        mCars.clear();
    }

    @Override
    public void onShowNearestCars(List<Driver> drivers) {
        showCarsInRadius(drivers);
    }

    @Override
    public void onEmptyNearestCars() {
        clearCarsInRadius();
    }

    @Override
    public void onError(ServerFails error) {
    }
}
