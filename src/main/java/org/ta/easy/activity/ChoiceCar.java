/*
 * Shows the order's start point and nearby free cars on a map and in a list, and returns the order
 * with the chosen car's id to the caller. onCreate reads the order and start position from the
 * intent, asks the map fragment for the map, and wires the list. When the map is ready and the
 * Google API client connects, onConnected draws markers and starts a background thread. Every five
 * seconds that thread posts a SelectCars query to the main thread; its results refresh the car
 * markers and the first three list rows. Tapping a row or a car marker opens the driver dialog,
 * and its Continue button writes the car id into the order and finishes. onStart and onStop set
 * and clear the volatile flag that keeps the polling loop running.
 */
package org.ta.easy.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.mapview.MapView;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Driver;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.map.ChooserMap;
import org.ta.easy.map.CompatMapViewSetting;
import org.ta.easy.map.MarkerDrawer;
import org.ta.easy.queries.api.SelectCars;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.BitmapUtil;
import org.ta.easy.view.DriverView;
import org.ta.easy.view.recycler.DividerItemDecoration;
import org.ta.easy.view.recycler.OnRecyclerViewClickListener;
import org.ta.easy.view.recycler.RecyclerCarsListAdapter;
import org.ta.easy.view.widget.StatefulRecyclerView;

public class ChoiceCar extends BaseActivity implements OnMapReadyCallback {
    /**
     * Request code and extra keys shared with the caller: the order and start position come in,
     * and the order goes back under BUNDLE_RESULT.
     */
    public static final int REQUEST_CODE_OK = 999;
    public static final String BUNDLE_RESULT = "ChoiceCarActivityResult";
    public static final String BUNDLE_ORDER = "THIS_IS_OUR_ORDER";
    public static final String BUNDLE_POSITION = "THIS_IS_BEGIN_PLACE";

    String Map_name;
    private GoogleMapView mGoogleMapView;
    private GoogleMap mGoogleMap;
    private RecyclerCarsListAdapter mAdapter;
    /**
     * Default start position, used only when the intent lacks either extra.
     */
    private LatLng mCurrentPosition = new LatLng(46.968778, 32.003785);
    private Order mOrder;
    private MarkerDrawer mMarkerDrawer;
    private Thread mThread;
    /**
     * Pause in milliseconds between two polls for free cars.
     */
    private final long delay = 5000;
    /**
     * Written on the main thread and read by the polling thread, hence volatile; false ends the
     * loop after its current pass.
     */
    private volatile boolean mContinue = true;
    private AlertDialog mDialog;
    private BitmapUtil mBitmapUtil;

    //Adding for Yandex Map
    MapView mapview;
    Order that_order;

    /**
     * Id of the driver whose dialog is open; -1 means none. A poll that no longer returns this
     * driver closes the dialog.
     */
    private int mIdCar = -1;

    @Override
    public int setResourceLayout() {
        TaxiService taxiService = TaxiService.getInstance();
        Map_name = taxiService.getSettings().getMapType().name();
        switch (Map_name){
            case "YANDEX":
                MapKitFactory.getInstance().onStop();
                MapKitFactory.setApiKey(taxiService.getYandex_key());
                // После инициализации api для работы с MapKit нужно вызвать этот метод.
                MapKitFactory.initialize(this);
                return R.layout.activity_choice_car_yandex;
            default:
                return R.layout.activity_choice_car;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBitmapUtil = new BitmapUtil();
        // An unstarted thread, so the isAlive check in onConnected is false until polling really
        // starts.
        mThread = new Thread();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Order and position are replaced only when both extras exist; otherwise both keep
            // their field values.
            if (extras.containsKey(BUNDLE_POSITION) && extras.containsKey(BUNDLE_ORDER)) {
                mOrder = extras.getParcelable(BUNDLE_ORDER);
                mCurrentPosition = extras.getParcelable(BUNDLE_POSITION);
            }
        }

        mGoogleMapView = new GoogleMapView(getBaseContext());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady.
        mapFragment.getMapAsync(this);

        mAdapter = new RecyclerCarsListAdapter(this);
        StatefulRecyclerView recyclerView = findViewById(R.id.cars);
        recyclerView.setEmptyView(findViewById(R.id.empty_view));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, android.R.drawable.divider_horizontal_bright));
        recyclerView.setLayoutManager(mAdapter.getLayoutManager());
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnRecyclerViewClickListener(new OnRecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Position indexes the adapter's current data, which holds at most three drivers.
                Driver driver = mAdapter.getData().get(position);
                if (driver != null) {
                    mIdCar = driver.getId();
                    aboutDriver_Dialog(driver, mOrder);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag ends the loop; the interrupt wakes the sleeping thread early, so it
        // sees the flag at once instead of after up to five seconds.
        mContinue = false;
        if (mThread != null && mThread.isAlive() && !mThread.isInterrupted()) {
            mThread.interrupt();
        }
        mGoogleMapView.setGoogleApiDisconnect();
        if (mMarkerDrawer != null) mMarkerDrawer.stopTimer();
        if (mMarkerDrawer != null) mMarkerDrawer.startTimer(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGoogleMapView.setGoogleApiDisconnect();
        if (mMarkerDrawer != null) mMarkerDrawer.stopTimer();
        if (mMarkerDrawer != null) mMarkerDrawer.startTimer(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGoogleMapView.setGoogleApiConnect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-arms the loop flag cleared in onStop before any new polling thread is started.
        mContinue = true;
        mGoogleMapView.setGoogleApiConnect();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // setSettingsMap returns the map used for drawPoints; the callback runs once the Google
        // API client connects.
        mGoogleMap = mGoogleMapView.setSettingsMap(googleMap, new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                boolean isShowingMapPointInRadius = getCurrentSettings().isShowCarsOnMap();
                // For the Yandex layout, the Yandex map is centred on the first road point of the
                // Order singleton at zoom 16.
                if(Map_name.equals("YANDEX")){
                    mapview = findViewById(R.id.mapview);
                    Order this_order = Order.getInstance();
                    mapview.getMap().move(
                            new CameraPosition(new Point(this_order.getRoad().get(0).getLatitude(), this_order.getRoad().get(0).getLongitude()), 16.0f, 0.0f, 0.0f));
                }
                // Replaces the drawer made in onMapReady with one that honours the show-cars
                // setting, then starts its timer at the order's first road point.
                mMarkerDrawer = new MarkerDrawer(ChoiceCar.this, googleMap, isShowingMapPointInRadius);
                mMarkerDrawer.startTimer(
                        new LatLng(mOrder.getRoad().get(0).getLatitude(),
                                mOrder.getRoad().get(0).getLongitude()), true);
                ChoiceCar.this.drawPoints();
                // A second connection starts no second loop while the first thread is still alive.
                if (!mThread.isAlive()) {
                    mThread = new Thread(getAvailableCars());
                    mThread.start();
                }
            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        });

        // Temporary drawer so map points show before the API client connects; onConnected replaces
        // it.
        mMarkerDrawer = new MarkerDrawer(this, mGoogleMap, true); //добавление на GoogleMap иконок особых точек.
        mMarkerDrawer.showMapPointsInRadius(true, null);

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Car markers carry their Driver as tag; markers with a null tag, such as the
                // start point, open no dialog.
                Driver driver = (Driver) marker.getTag();
                if (driver != null) {
                    mIdCar = driver.getId();
                    aboutDriver_Dialog(driver, mOrder);
                }
                // Returning false keeps the map's default marker behaviour (centre on it and show
                // its info window).
                return false;
            }
        });
        mGoogleMapView.setSettingsCamera(googleMap, mCurrentPosition, 15);

        ChooserMap chooserMap = new ChooserMap(googleMap, getCurrentSettings());
        chooserMap.chooserMap();
    }

    /**
     * Each pass posts one query to the main looper and then sleeps for delay; an interrupt is only
     * logged, and the loop then re-checks mContinue.
     */
    private Runnable getAvailableCars() {
        return new Runnable() {
            @Override
            public void run() {
                while (mContinue) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getCarsInRadius(mCurrentPosition);
                        }
                    });
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Asks the server for free cars around point for this order and updates the markers, list and
     * open dialog from the reply.
     */
    private void getCarsInRadius(final LatLng point) {
        SelectCars selectCars = new SelectCars(
                new Options(
                        TaxiService.getInstance(),
                        Customer.getInstance(),
                        mOrder),
                point,
                new SelectCars.OnFreeCarListener() {
            @Override
            public void onShowNearestCars(List<Driver> drivers) {
                if (mMarkerDrawer != null) {
                    mMarkerDrawer.showCarsInRadius(drivers);    //добавление на GoogleMap "машинок"
                }

                // The list shows at most three drivers: 2 drivers give 2 rows, and 4 drivers give
                // 4-1=3, which is not below 3, so 3 rows.
                if (!drivers.isEmpty()) {
                    List<Driver> driversTMP = drivers.subList(
                            0,
                            (drivers.size()-1 < 3) ? drivers.size() : 3);
                    // The adapter is reset only when the set of drivers changes, so the same
                    // drivers in a new order cause no refresh.
                    if (!isTwoArrayListsWithSameValues(driversTMP, mAdapter.getData())) {
                        Log.i(TAG, "Update");
                        mAdapter.setDataChanged(driversTMP);
                    }

                    // The selected driver is searched for among all returned drivers, not just the
                    // three listed; if gone, the open dialog is dismissed and the selection
                    // cleared.
                    if (mIdCar > 0) {
                        boolean isAvailable = false;
                        for (Driver driver : drivers) {
                            if (driver.getId() == mIdCar) {
                                isAvailable = true;
                                break;
                            }
                        }

                        if (!isAvailable && mDialog.isShowing()) {
                            mIdCar = -1;
                            mDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onEmptyNearestCars() {
                if (mMarkerDrawer != null) {
                    mMarkerDrawer.clearCarsInRadius(); //очищаем "машинки"
                }
                // An empty list lets the recycler show its empty view.
                mAdapter.setDataChanged(new ArrayList<Driver>()); //очищаем список
            }

            @Override
            public void onError(ServerFails error) {

            }
        });
    }

    private void drawPoints() {
        // Start-point icon scaled to 0.8 of its size and placed at mCurrentPosition.
        Bitmap bitmapBegin = mBitmapUtil.getBitmap(getApplicationContext(), R.drawable.ic_point_begin);
        BitmapDescriptor descriptor = mBitmapUtil.bitmapSizeByScale(bitmapBegin, .8f);
        mGoogleMap.addMarker(new MarkerOptions().position(mCurrentPosition).icon(descriptor));
    }

    private void aboutDriver_Dialog(final Driver driver, final Order order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        DriverView view = new DriverView(this);
        view.setDriverInfo(driver);

        // Photos are fetched only for non-empty paths, with the placeholder shown until they load.
        if (!driver.getImageCar().isEmpty()) {
            Glide.with(getApplicationContext())
                    .load(TaxiService.getInstance().getUrlString(driver.getImageCar()))
                    .apply(new RequestOptions().placeholder(R.drawable.title_car_taxi_list))
                    .into(view.viewCarPhoto());
        }

        if (!driver.getImageDriver().isEmpty()) {
            Glide.with(getApplicationContext())
                    .load(TaxiService.getInstance().getUrlString(driver.getImageDriver()))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_user))
                    .into(view.viewDriverPhoto());
        }

        builder.setView(view);
        mDialog = builder.create();
        mDialog.setCancelable(true);
        mDialog.show();

        // Cancelling by back or an outside tap clears the selection so polling stops checking that
        // driver.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i(TAG, "this is canceled");
                mIdCar = -1;
            }
        });

        view.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen car id is written into the order that is sent back as RESULT_OK.
                order.setIdCar(driver.getId());
                setResult(RESULT_OK, new Intent()
                        .putExtra(BUNDLE_RESULT, order));
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                finish();
            }
        });
    }

    /**
     * True when both are null, or when sizes match and every element of list1 is found in list2 by
     * equals; since only that direction is checked, [a, a] and [a, b] also compare equal.
     */
    public boolean isTwoArrayListsWithSameValues(List<Driver> list1, List<Driver> list2) {
        //check for null.
        if (list1 == null && list2 == null)
            return true;
        if ((list1 == null && list2 != null) || (list1 != null && list2 == null))
            return false;
        //if both have same size, go ahead and check for each element.
        if (list1.size() == list2.size()) {
            for (Driver driver : list1)
                if (list2.contains(driver)) continue;
                else return false;
        } else return false;
        return true;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent()
                .putExtra(BUNDLE_RESULT, mOrder));
        finish();
    }

    /**
     * Subclass of CompatMapViewSetting whose overrides only call super.
     */
    private class GoogleMapView extends CompatMapViewSetting {
        @Override
        protected void setGoogleApiConnect() {
            super.setGoogleApiConnect();
        }
        @Override
        protected void setGoogleApiDisconnect() {
            super.setGoogleApiDisconnect();
        }
        public GoogleMapView(Context context) {
            super(context);
        }
        @Override
        public GoogleMap setSettingsMap(GoogleMap googleMap, GoogleApiClient.ConnectionCallbacks callback) {
            return super.setSettingsMap(googleMap, callback);
        }
        @Override
        protected void setSettingsCamera(GoogleMap googleMap, LatLng position, float zoom) {
            super.setSettingsCamera(googleMap, position, zoom);
        }
    }

}
