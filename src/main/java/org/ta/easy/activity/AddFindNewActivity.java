/*
 * Lets the user save a typed address that has no known position, shown over a Google or Yandex map
 * chosen from the service settings. setResourceLayout picks the layout and records the map name,
 * which the lifecycle methods and the location button read later. setPlaceMapTitlePoint receives
 * the current map point and keeps it in address. Either button sends the typed text to the server
 * through GetAddNewAdress and parses the reply as UnDf. The geocode is then written into the
 * order's route at index getAutoC_roads, or, when an isfav extra is present, returned alone under
 * NEWADD.
 */
package org.ta.easy.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.mapview.MapView;

import java.util.List;
import java.util.Locale;

import org.ta.easy.R;
import org.ta.easy.favaddclass.Coords;
import org.ta.easy.favaddclass.Geocode;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.GetAddNewAdress;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;

public class AddFindNewActivity extends BaseMapActivity implements OnMapReadyCallback {


    Button butt1;
    Button butt2;


    /**
     * Holds the enum name of the configured map type, such as "GOOGLE" or "YANDEX". It is set only
     * in setResourceLayout, so onStart, onStop, onCreate and the location button all depend on
     * that call having run first.
     */
    String Map_name;

    @Override
    public int setResourceLayout(){
        Map_name = TaxiService.getInstance().getSettings().getMapType().name();
        // Any name other than "YANDEX" falls to the default branch and gets the Google layout.
        switch (Map_name){
            default:
            case "GOOGLE":{
                return R.layout.activity_add_find_new;
            }
            case "YANDEX":{
                // MapKit is initialised before its layout is inflated, because that layout holds
                // the Yandex MapView.
                MapKitFactory.initialize(this);
                return R.layout.activity_add_find_new_yandex;
            }
        }
    }

TextView product_details_title;

    // Toolbar
    private Toolbar mToolbar;


    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getActivityToolbarMenu() {
        return 0;
    }

    @Override
    protected int getActivityIndex() {
        return 0;
    }

    @Override
    protected void getInitializeView(Order order) {

    }


    @Override
    public void setMapTitleAddress(String name) {

    }

    private TextView placeMapTitlePoint;


    @Override
    protected void onStart() {
        super.onStart();
        // The Yandex MapView and MapKitFactory have to be started and stopped along with the
        // activity. Each time the activity becomes visible, the map is centred on the service's
        // stored position at zoom 15 with no azimuth or tilt.
        if (Map_name.equals("YANDEX")) {
            mapview = findViewById(R.id.mapview);
            TaxiService Service = TaxiService.getInstance();
            mapview.getMap().move(
                    new CameraPosition(new Point(Service.getLatLng().latitude,
                            Service.getLatLng().longitude), 15, 0.0f, 0.0f));

            mapview.onStart();
            MapKitFactory.getInstance().onStart();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart, so the Yandex map and MapKit are stopped whenever the activity is
        // hidden.
        if (Map_name.equals("YANDEX")) {
            mapview.onStop();
            MapKitFactory.getInstance().onStop();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        product_details_title = findViewById(R.id.product_details_title);

        mToolbar = findViewById(R.id.toolbar);

        butt1 = findViewById(R.id.butt1);
        butt2 = findViewById(R.id.butt2);
        placeMapTitlePoint = findViewById(R.id.PlaceMapTitlePoint);
        // Both buttons are styled with the service brand colour.
        set_buttons(butt1, TaxiService.getInstance().getBrandColor());
        set_buttons(butt2, TaxiService.getInstance().getBrandColor());

        // Centres the Yandex map on the stored service position as soon as the view exists, then
        // stops and restarts MapKit in that order.
        if (Map_name.equals("YANDEX")) {
            mapview = findViewById(R.id.mapview);
            TaxiService Service = TaxiService.getInstance();
            mapview.getMap().move(
                    new CameraPosition(new Point(Service.getLatLng().latitude,
                            Service.getLatLng().longitude), 15, 0.0f, 0.0f));

            mapview.onStart();
            MapKitFactory.getInstance().onStop();
            MapKitFactory.getInstance().onStart();
        }

        final Intent messageIntent = getIntent();
        // "puter" carries the typed address text. For "isfav" only its presence matters: when it
        // is non-null, the result is sent back under NEWADD and the order is left untouched.
        final String put = messageIntent.getStringExtra("puter");
        final String isfav = messageIntent.getStringExtra("isfav");
        if (put != null) {
            // The typed text is wrapped in bold tags and inserted into the add_act string, which
            // Html.fromHtml renders. Without the extra, the title keeps the text from the layout.
            String text1 = "<b>" + put + "</b>";
            product_details_title.setText(Html.fromHtml(getString(R.string.add_act, text1)));
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // onMapReady runs once the Google map is ready, and that is where the location button gets
        // its listener.
        mapFragment.getMapAsync(this);

        img_my_loc2 = findViewById(R.id.img_my_loc2);

        // Sends the typed address without coordinates
        butt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request carries the service id, the customer's phone and code, the locale
                // string and the typed text, with coordinates 0 and 0.
                new GetAddNewAdress(AddFindNewActivity.this, TaxiService.getInstance().getId(),
                        Customer.getInstance().getPhone(), Customer.getInstance().getCode(),
                        Locale.getDefault().toString(), put, 0, 0).getAddNew(new GetAddNewAdress.CustomCallback() {
                    @Override
                    public void onSucess(String Value) {
                        Gson gson = new Gson();
                        // Only undefined_address from the reply is used.
                        UnDf reply =  gson.fromJson(Value,UnDf.class);
                        if (isfav == null) {
                            // The server's geocode is attached to the current point's address, and
                            // the point is rebuilt with zero coordinates.
                            address.getAddressNew().setMapReverseGeocodeV2(reply.getUndefinedAddress());
                            address = AddressPush.of(address.getAddressNew(), 0, 0);

                            List<AddressPush> road = Order.getInstance().getRoad();

                            // getAutoC_roads is the index of the route point being edited. With
                            // index 1 and a route of size 2 or more, slot 1 is replaced. Otherwise
                            // the address is appended, which puts it at index 1 when the size is 1
                            // but at index 0 when the size is 0.
                            if (road.size() >= TaxiService.getInstance().getAutoC_roads() + 1) {

                                road.set(TaxiService.getInstance().getAutoC_roads(), address);
                                // The stored element's coordinates are set to zero again after the
                                // replacement.
                                road.get(TaxiService.getInstance().getAutoC_roads()).setLatitude(0);
                                road.get(TaxiService.getInstance().getAutoC_roads()).setLongitude(0);
                                Order.getInstance().setRoad(road);
                            } else {
                                road.add(address);
                                address.setLatitude(0);
                                address.setLongitude(0);
                                Order.getInstance().setRoad(road);
                            }
                            // The whole order is serialised to JSON and returned under
                            // MapsActivityEditableResult, then the screen closes.
                            setResult(RESULT_OK, new Intent().putExtra("MapsActivityEditableResult", gson.toJson(Order.getInstance())));
                            finish();

                        } else {
                            // In the favourite flow only the server's geocode goes back to the
                            // caller, and the route is not changed.
                            setResult(RESULT_OK, new Intent().putExtra("NEWADD", gson.toJson(reply.getUndefinedAddress())));
                            finish();
                        }
                    }
                    // A failure is ignored: the screen stays open and no result is set.
                    @Override
                    public void onFailure(String errorValue) {

                    }
                });
            }
        });


        // Sends the typed address with the coordinates of the map point
        butt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same request as the first button, but it sends the map point's latitude and
                // longitude. This needs address to have been set by setPlaceMapTitlePoint before
                // the click.
                new GetAddNewAdress(AddFindNewActivity.this, TaxiService.getInstance().getId(),
                        Customer.getInstance().getPhone(), Customer.getInstance().getCode(),
                        Locale.getDefault().toString(), put, address.getLatitude(), address.getLongitude())
                        .getAddNew(new GetAddNewAdress.CustomCallback() {
                            @Override
                            public void onSucess(String Value) {
                                // Only this button clears the service's update-map flag before
                                // handling the reply.
                                TaxiService.getInstance().setUpdateMap(false);
                                Gson gson = new Gson();
                                UnDf reply =  gson.fromJson(Value,UnDf.class);
                                if (isfav == null) {
                                    address.getAddressNew().setMapReverseGeocodeV2(reply.getUndefinedAddress());
                                    // Unlike the first button, the rebuilt point keeps the map
                                    // point's coordinates.
                                    address = AddressPush.of(address.getAddressNew(), address.getLatitude(), address.getLongitude());

                                    List<AddressPush> road = Order.getInstance().getRoad();

                                    // Uses the same replace-or-append rule on the edited index as
                                    // the first button, without zeroing the coordinates.
                                    if (road.size() >= TaxiService.getInstance().getAutoC_roads() + 1) {

                                        road.set(TaxiService.getInstance().getAutoC_roads(), address);
                                        Order.getInstance().setRoad(road);
                                    } else {
                                        road.add(address);
                                        Order.getInstance().setRoad(road);
                                    }
                                    setResult(RESULT_OK, new Intent().putExtra("MapsActivityEditableResult", gson.toJson(Order.getInstance())));
                                    finish();

                                } else {

                                    setResult(RESULT_OK, new Intent().putExtra("NEWADD", gson.toJson(reply.getUndefinedAddress())));
                                    finish();
                                }
                            }
                            @Override
                            public void onFailure(String errorValue) {

                            }
                        });
            }
        });
    }

    ImageView img_my_loc2;

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // With the new theme, the camera animates to the edited route point, but only when the
        // route already reaches that index.
        if (TaxiService.getInstance().is_New_theme()) {
            if (Order.getInstance().getRoad().size() >= TaxiService.getInstance().getAutoC_roads()+1) {
                LatLng editedPoint = new LatLng(Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getLatitude(),
                        Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getLongitude());
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition.Builder()
                        .target(editedPoint)
                        .zoom(15)
                        .bearing(0)
                        .tilt(0)
                        .build()));
            }
        }

        img_my_loc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationManager location = (LocationManager) getSystemService(LOCATION_SERVICE);
                // When neither fine nor coarse location permission is granted, the click does
                // nothing and no permission is requested.
                if (ActivityCompat.checkSelfPermission(AddFindNewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AddFindNewActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The passive provider returns the last fix any provider obtained. It can be null,
                // and then the camera does not move.
                Location locat = location.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (locat != null) {

                    LatLng ll = new LatLng(locat.getLatitude(), locat.getLongitude());

                    // The default target is the current map point, not the device position in ll.
                    com.google.android.gms.maps.model.CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                            .target(address.getLatitudeLongitude())
                            .zoom(15)
                            .bearing(0)
                            .tilt(0)
                            .build();
                    // The new theme goes to the edited route point's geocode, when the route reaches
                    // that index and the point has one.
                    List<AddressPush> road = Order.getInstance().getRoad();
                    int edited = TaxiService.getInstance().getAutoC_roads();
                    // The size and null checks let a short route, or an edited point without an
                    // address, fall back to the map point target.
                    MapReverseGeocodeV2 place = road.size() > edited && road.get(edited).getAddressNew() != null ? road.get(edited).getAddressNew().getMapReverseGeocodeV2() : null;
                    if (TaxiService.getInstance().is_New_theme() && place != null && place.getGeocode() != null) {

                        // With the new theme, the stored geocode's coordinates replace the target
                        // when they are present.
                        LatLng ad = new LatLng(place.getGeocode().getCoords().getLat(), place.getGeocode().getCoords().getLng());
                        cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                                .target(ad)
                                .zoom(15)
                                .bearing(0)
                                .tilt(0)
                                .build();
                    }

                    if (Map_name != null) {
                        // On Yandex the map moves to the target at zoom 15, and the target is
                        // saved as the service position that onStart centres on later.
                        if (Map_name.equals("YANDEX")) {
                            mapview.getMap().move(
                                    new CameraPosition(new Point(cameraPosition.target.latitude,
                                            cameraPosition.target.longitude), 15, 0.0f, 0.0f));
                            TaxiService.getInstance().setLatLng(new LatLng(cameraPosition.target.latitude,
                                    cameraPosition.target.longitude));
                        }
                    }

                    // The Google camera jumps to the chosen target without animation.
                    if (googleMap != null ) {
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }

                    // With the old theme, this last move to the device position at zoom 15
                    // overrides the earlier one, so the map ends on ll.
                    if (!TaxiService.getInstance().is_New_theme()) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ll, 15);
                        googleMap.moveCamera(cameraUpdate);
                    }
                }
            }
        });
    }

    /**
     * Assigned only when the Yandex layout is in use.
     */
    MapView mapview;

    @Override
    public void useConfirmButton(boolean active) {

    }

    @Override
    public void showGpsButton(boolean active) {

    }

    /**
     * The current map point, set in setPlaceMapTitlePoint; both buttons and the location button
     * read it.
     */
    AddressPush address;


    /**
     * Gson shape of the server reply: the resolved geocode under undefined_address and an api
     * string.
     */
    public class UnDf {
        @Expose
        @SerializedName("undefined_address")
        private MapReverseGeocodeV2 undefined_address;

        @Expose
        @SerializedName("api")
        private String api;

        public MapReverseGeocodeV2 getUndefinedAddress() {
            return undefined_address;
        }

        public void setUndefinedAddress(MapReverseGeocodeV2 undefined_address) {
            this.undefined_address = undefined_address;
        }

        public String getApi() {
            return api;
        }

        public void setApi(String api) {
            this.api = api;
        }

    }
    @Override
    public void setPlaceMapTitlePoint(String placeMapTitle, AddressPush address) {

        String put = placeMapTitle;

        // A null or blank title, and "null" followed by up to three spaces, are replaced with the
        // map_point string. For example, "null  " shows map_point, while "null" followed by four
        // spaces is shown as it is.
        if (put == null || put.equals("null") || put.equals("") || put.equals(" ") || put.equals("  ") || put.equals("   ") || put.equals("null") || put.equals("null ") || put.equals("null  ") || put.equals("null   "))
            put = getString(R.string.map_point);
        placeMapTitlePoint.setText(put);

        this.address = address;

        // Placeholder geocode built from the raw point coordinates
        if (this.address.getAddressNew().getMapReverseGeocodeV2() == null){
            MapReverseGeocodeV2 reverseGeocodeV2 = new MapReverseGeocodeV2();
            reverseGeocodeV2.setMain(getString(R.string.map_point));
            reverseGeocodeV2.setSecondary("");
            Geocode geocode = new Geocode();
            geocode.setType("");
            geocode.setHome("");
            geocode.setStreet("");
            geocode.setEntrance("");
            geocode.setCity("");
            geocode.setPrecision(5);
            Coords coords = new Coords();
            coords.setLng(address.getLongitude());
            coords.setLat(address.getLatitude());
            geocode.setCoords(coords);
            reverseGeocodeV2.setGeocode(geocode);

            this.address.getAddressNew().setMapReverseGeocodeV2(reverseGeocodeV2);
        }

        TextView textStart = findViewById(R.id.textstart);
        TextView StartCity = findViewById(R.id.startrcity);
        // The start line and city line exist only in some layouts; when textStart is missing, both
        // are skipped.
        if (textStart != null) {

            // The old theme shows the cleaned title, and the new theme shows the geocode's main
            // text.
            if (!TaxiService.getInstance().is_New_theme())
                textStart.setText(put);
            else {
                if (this.address.getAddressNew().getMapReverseGeocodeV2() != null)
                    textStart.setText(this.address.getAddressNew().getMapReverseGeocodeV2().getMain());
                else
                    textStart.setText(put);

            }
            // The city line shows the geocode's secondary text. It is hidden when there is no
            // address, no geocode, or secondary text that is blank after trimming.
            if (address.getAddressNew() == null) {
                StartCity.setVisibility(View.GONE);
            }
            else if (address.getAddressNew().getMapReverseGeocodeV2() != null) {
                StartCity.setVisibility(View.VISIBLE);
                StartCity.setText(address.getAddressNew().getMapReverseGeocodeV2().getSecondary());
                if (address.getAddressNew().getMapReverseGeocodeV2().getSecondary().trim().equals(""))
                    StartCity.setVisibility(View.GONE);
            }else {
                StartCity.setVisibility(View.GONE);
            }
        }
    }
}
