package org.ta.easy.map;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateSource;
import com.yandex.mapkit.mapview.MapView;

import org.ta.easy.PermissionApplication;
import org.ta.easy.R;
import org.ta.easy.activity.BaseMapActivity;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.queries.newgeo.NewGeocode;
import org.ta.easy.utils.net.OkAsyncPost;

import java.util.Locale;

/**
 * Follows the screen's map (the Yandex one when the layout has it, else the Google one): when the
 * camera stops (or the Google camera, which the screen also moves), the server reverse-geocodes its
 * target; the place becomes the order's temp address and is shown, unless the camera has moved on
 * meanwhile. A failed request leaves the last place as it is.
 */
public class PresenterMaps implements iMap.Presenter, GoogleMap.OnCameraIdleListener, CameraListener {
    private static final float ZOOM = 16;
    private final BaseMapActivity mView;
    private GoogleMap mMap;
    private com.yandex.mapkit.map.Map mYandex;
    private AddressPush mAddress;
    private LatLng mLocation;
    private MarkerDrawer mCars;

    public PresenterMaps(BaseMapActivity view) {
        mView = view;
    }

    @Override
    public void doLoadPreferences(BaseMapActivity baseMapActivity) {
        // Without the Yandex view mYandex stays null, and the Google map drives positions and
        // geocoding.
        MapView yandex = baseMapActivity.findViewById(R.id.mapview);
        if (yandex != null) {
            mYandex = yandex.getMap();
            mYandex.addCameraListener(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The idle listener is set before the starting move, so the service's start point is
        // geocoded as well.
        googleMap.setOnCameraIdleListener(this);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TaxiService.getInstance().getLatLng(), ZOOM));
        // doStartCars needs the map, so a map arriving while the screen is already resumed starts
        // the cars here.
        if (mView.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            doStartCars();
        }
    }

    @Override
    public void onCameraPositionChanged(com.yandex.mapkit.map.Map map, CameraPosition position, CameraUpdateSource source, boolean finished) {
        // Only the final position of a move counts. Intermediate frames would otherwise each send
        // a geocode request.
        if (finished) {
            // kept as the service's position, where the screen's camera starts again (onStart)
            TaxiService.getInstance().setLatLng(getPositionOnMap());
            onCameraIdle();
        }
    }

    @Override
    public void onCameraIdle() {
        // The target is captured now so the answer can be compared with wherever the camera is
        // when the answer arrives.
        final LatLng target = getPositionOnMap();
        ApiQuery.current("map_reverse_geocode_v2", "locale", Locale.getDefault().toString(), "lat", target.latitude, "lng", target.longitude)
                .post(new OkAsyncPost.CustomCallback() {
                    @Override
                    public void onSucess(String value) {
                        final NewGeocode answer = new Gson().fromJson(value, NewGeocode.class);
                        // The comparison and the display run on the UI thread, where the map's
                        // camera may be read.
                        mView.runOnUiThread(() -> {
                            // The check is exact equality, so any camera move since the request
                            // discards this answer.
                            if (target.equals(getPositionOnMap())) {
                                show(target, answer);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String value) {
                    }
                });
    }

    /**
     * The address takes the geocode's city, street, house and coordinates when there is one; a place
     * with no label is named the map point.
     */
    private void show(LatLng target, NewGeocode answer) {
        AddressPush address = AddressPush.of(answer, target.latitude, target.longitude);
        MapReverseGeocodeV2 place = answer.getMapReverseGeocodeV2();
        if (place != null && address.placeConstructor(null).isEmpty()) place.setMain(mView.getString(R.string.map_point));
        mAddress = address;
        Order.getInstance().setTemp(address);
        mView.setMapTitleAddress(place == null ? null : place.getSecondary());
        mView.setPlaceMapTitlePoint(place == null ? null : place.getMain(), address);
    }

    /** Moves the camera to the device's last known location, once location may be read. */
    @Override
    public void doDetectPosition() {
        mView.getQueryPermission(Manifest.permission.ACCESS_FINE_LOCATION).getCheckPermission(mView, new PermissionApplication.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                // The passive provider only returns fixes that something else already obtained. It
                // can be null, and then the camera stays put.
                Location last = ((LocationManager) mView.getSystemService(Context.LOCATION_SERVICE))
                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (last != null) {
                    onLocationChanged(last);
                    // moveTo prefers the Yandex map. With neither map ready nothing moves, though
                    // mLocation is still kept for getPosition.
                    moveTo(mLocation);
                }
            }

            @Override
            public void onPermissionDenied(String[] permissions) {
            }
        });
    }

    private void moveTo(LatLng position) {
        if (mYandex != null) {
            mYandex.move(new CameraPosition(new Point(position.latitude, position.longitude), ZOOM, 0, 0));
        } else if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public AddressPush doGetAddress() {
        return mAddress;
    }

    /** Takes the order's route and shows its point at index. */
    @Override
    public void doAcceptUpdatedOrder(Order order, int index) {
        Order.getInstance().setRoad(order.getRoad());
        // An index past the route's end still takes the route, but leaves the camera where it is.
        if (index < order.getRoad().size()) {
            moveTo(order.getRoad(index).getLatitudeLongitude());
        }
    }

    @Override
    public void doChooseAddress(AddressPush addressPush) {
        mAddress = addressPush;
        Order.getInstance().setTemp(addressPush);
        mView.setPlaceMapTitlePoint(addressPush.placeConstructor(AddressPush.Place.POINT), addressPush);
    }

    /** Shows the free cars around the map's position, refreshed until doStopCars. */
    @Override
    public void doStartCars() {
        // The null check keeps repeated starts to one drawer. doStopCars resets it so the next
        // start builds a fresh one.
        if (mMap != null && mCars == null) {
            mCars = new MarkerDrawer(mView, mMap, mView.getCurrentSettings().isShowCarsOnMap());
            // The search point is the camera target at this moment. Later camera moves do not
            // change it.
            mCars.startTimer(getPositionOnMap(), true);
        }
    }

    @Override
    public void doStopCars() {
        if (mCars != null) {
            mCars.stopTimer();
            mCars = null;
        }
    }

    /** The device's last known position, else the map's. */
    @Override
    public LatLng getPosition() {
        return mLocation != null ? mLocation : getPositionOnMap();
    }

    @Override
    public GoogleMap getMap() {
        return mMap;
    }

    /** The camera's target, or the service's position before a map is ready. */
    @Override
    public LatLng getPositionOnMap() {
        // When both maps exist, the Yandex camera wins.
        if (mYandex != null) {
            Point target = mYandex.getCameraPosition().getTarget();
            return new LatLng(target.getLatitude(), target.getLongitude());
        }
        return mMap != null ? mMap.getCameraPosition().target : TaxiService.getInstance().getLatLng();
    }
}
