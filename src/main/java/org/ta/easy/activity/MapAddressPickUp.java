/*
 * Lets the user pick the pickup point of a taxi order on a map, shown with either the Google map
 * fragment or a Yandex MapKit view, depending on the service's map type, and laid out in one of
 * two layout families chosen by the new-theme flag. Each address passed to setPlaceMapTitlePoint
 * becomes slot 0 of the route and road lists in the shared Order singleton. Autocomplete results,
 * the saved home and work buttons and the recent-address buttons write slot 1 instead, then open
 * OrderActivity with the whole order serialized by Gson. State is shared through the TaxiService,
 * Order and Customer singletons. TaxiService's autocomplete-road index and update-map flag tell
 * onActivityResult and setPlaceMapTitlePoint which field a result belongs to, and whether a map
 * update may overwrite the pickup text. A side drawer opens the menu screens, and two back presses
 * within two seconds clear the order and leave.
 */
package org.ta.easy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateSource;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.mapview.MapView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ta.easy.PermissionApplication;
import org.ta.easy.R;
import org.ta.easy.activity.menu.ActivityPromo;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.activity.menu.BonusActivity;
import org.ta.easy.activity.menu.Messages;
import org.ta.easy.activity.menu.PaymentCards;
import org.ta.easy.activity.menu.ProfileSettings;
import org.ta.easy.activity.menu.SwitchTripsLists;
import org.ta.easy.fav_adapter.Favorites;
import org.ta.easy.fav_adapter.GetFavoriteAddress2;
import org.ta.easy.fav_adapter.GetTopAdress;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Cards;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Message;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.map.iMap;
import org.ta.easy.queries.api.GetFavHistory;
import org.ta.easy.queries.api.GetFavoritesAdress;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.queries.newgeo.NewGeocode;
import org.ta.easy.queries.payment.wayforpay.QueryCards;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.view.CustomViewHelper;
import org.ta.easy.view.recycler.RecyclerCardsListAdapter;
import org.ta.easy.view.widget.NoParentImageView;

/**
 * Implements OnMapReadyCallback for the Google map fragment set up in the new theme, and
 * CameraListener for the Yandex map view. Both callbacks hide the address panel while the camera
 * moves; setPlaceMapTitlePoint shows it again once an address arrives.
 */
public class MapAddressPickUp extends BaseMapActivity implements OnMapReadyCallback, CameraListener {

    /**
     * Extra key checked in an autocomplete result bundle. When present, onActivityResult opens
     * MapAddressEdit for stop 0 or stop 1, depending on the current autocomplete-road index.
     */
    public static final String GOTOEDIT = "EDIT";
    private TextView mapTitleAddress;
    private TextView placeMapTitlePoint;
    private Button mAction;
    private ImageView gpsButton;
    /**
     * Name of the configured map type enum, assigned in setResourceLayout. The exact value
     * "YANDEX" selects the Yandex layouts, the Yandex camera handling and the MapKit lifecycle
     * calls in onStart and onStop; every other value uses the Google layouts.
     */
    String Map_name;
    LinearLayout container;
    /**
     * Pickup and destination text fields of the new-theme panel. They stay null in the old theme,
     * which is why onActivityResult checks them before writing.
     */
    TextView textstart;
    TextView textfinish;

    /**
     * Secondary line under the pickup text. It is assigned only in the new theme, so
     * setPlaceMapTitlePoint checks it for null first.
     */
    TextView startrcity;

    ImageView img_my_loc;
    /**
     * Google map handed over in onMapReady. It is null until the fragment's asynchronous load
     * completes, and the edit-result branch of onActivityResult moves its camera.
     */
    GoogleMap mGoogleMap;
    /**
     * Presenter cached in onCreate. The GPS button asks it to detect the current position.
     */
    private iMap.Presenter presenterMaps;
    ImageView home_v;
    /**
     * autocompleate is not read anywhere.
     */
    int autocompleate = 0;
    String PACKAGE_NAME;
    /**
     * Favorites JSON. It starts from the activity preference "favor" (with an empty-list default),
     * is replaced by the server response in GetFavAdrAll, and is refreshed from TaxiService's copy
     * in setPlaceMapTitlePoint.
     */
    String json_favor;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ActionBarDrawerToggle mToggle;
    /**
     * Order singleton captured when the activity object is created. Most other code reads
     * Order.getInstance() directly instead of this field.
     */
    private final Order mOrder = Order.getInstance();
    /**
     * Last place text received by setPlaceMapTitlePoint, after the empty or "null" text has been
     * replaced with the map_point string.
     */
    String place1 = "";

    @Override
    public int setResourceLayout() {
        // The enum name is stored in a field because onStart, onStop, onMapReady and the camera
        // listener all branch on it later.
        Map_name = TaxiService.getInstance().getSettings().getMapType().name();


        // There are four layouts: new or old theme, each with a Yandex or a Google variant. MapKit
        // is initialized here, before the Yandex layout that holds its map view is returned for
        // inflation; the Google variants need no such step.
        if (TaxiService.getInstance().is_New_theme()) {
            switch (Map_name) {
                case "YANDEX":
                    MapKitFactory.initialize(this);
                    return R.layout.activity_main_map_pick_new_yandex;
                default:
                    return R.layout.activity_main_map_pick_new;
            }
        } else {
            switch (Map_name) {
                case "YANDEX":
                    MapKitFactory.initialize(this);
                    return R.layout.activity_main_map_pick_yandex;
                default:
                    return R.layout.activity_main_map_pick;
            }
        }

    }

    @Override
    protected int getActivityToolbarMenu() {
        // Only the toolbar menu resource differs between the two themes.
        if (TaxiService.getInstance().is_New_theme()) {
            return R.menu.menu_bonus_new;
        } else {
            return R.menu.menu_bonus;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is read after super.onCreate, so everything the base class sets up there
        // is in place when the presenter is fetched.
        presenterMaps = getPresenterMaps();
    }

    /**
     * Loads the customer's saved payment cards through a query built from the current service and
     * customer. For every card flagged as default, its number is stored in TaxiService. If several
     * cards carry the flag, the last one in list order wins; for example, defaults at positions 1
     * and 3 leave card 3 stored. A failure shows the exception message as an error toast.
     */
    private void getRequestCards(RecyclerCardsListAdapter mMAdapter) {
        new QueryCards(new Options(TaxiService.getInstance(), Customer.getInstance()), new QueryCards.OnWfpCardsListener() {
            @Override
            public void onSuccess(List<Cards> cards) {


                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).isDefault()) {
                        TaxiService.getInstance().setCard_default(cards.get(i).getCardNumber());
                    }
                }


            }

            @Override
            public void onError(Exception ex) {
                Toasty.error(getApplicationContext(), ex.getMessage()).show();
            }
        });
    }

    /**
     * Finds and wires the screen's views, then branches on theme, package name and company info.
     * When the company name is empty, the whole else branch is skipped: the operator button, the
     * new-theme map fragment, the Yandex camera listener and the favorites query.
     */
    @Override
    public void getInitializeView(final Order order) {

        // Package name, compared later to choose per-app button labels, footer text and the
        // visibility of the favorite buttons.
        PACKAGE_NAME = getApplicationContext().getPackageName();


        mapTitleAddress = findViewById(R.id.mapTitleAddress);
        placeMapTitlePoint = findViewById(R.id.PlaceMapTitlePoint);
        mAction = findViewById(R.id.btnAction);
        // Default action label. A few package names override it below, and in the new theme it
        // becomes R.string.next once company info exists.
        mAction.setText(R.string.pick_up);

        container = findViewById(R.id.container);

        LinearLayout container2 = findViewById(R.id.container2);
        // The second container belongs only to the old-theme layout flow and is hidden in the new
        // theme.
        if (TaxiService.getInstance().is_New_theme()) {
            container2.setVisibility(View.GONE);
        }


        if (TaxiService.getInstance().is_New_theme()) {
            textfinish = findViewById(R.id.textfinish);


            // The destination panel sets the autocomplete-road index to 1 before launching
            // autocomplete. onActivityResult reads that index to decide which field and which
            // route slot the result fills. The stored autocomplete text is cleared after each
            // launch.
            LinearLayout search_lin = findViewById(R.id.search_lin);
            search_lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaxiService.getInstance().setAutoC_roads(1);
                    setAddressByAutoComplete();
                    TaxiService.getInstance().setCur_aucomp_text("");
                }
            });

            // The pickup panel does the same with index 0, so an autocomplete result replaces
            // route slot 0 and the pickup text instead of the destination.
            LinearLayout satrtlin = findViewById(R.id.satrtlin);
            satrtlin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaxiService.getInstance().setAutoC_roads(0);
                    setAddressByAutoComplete();
                    TaxiService.getInstance().setCur_aucomp_text("");
                }
            });

            img_my_loc = findViewById(R.id.img_my_loc);
            startrcity = findViewById(R.id.startrcity);

        }

        // Per-package label overrides. They run after the default label is set, so they win over
        // R.string.pick_up.
        if (PACKAGE_NAME.equals("taxi.recovery_truck_near_me")) {
            mAction.setText("Pick up the car here");
        }


        if (PACKAGE_NAME.equals("vaven.taxi")) {
            mAction.setText("Confirmar origen");
        }

        // The action is chosen at click time. With extra options visible, a confirmation dialog
        // collects housing, entrance, room and comment first; otherwise the base class action runs
        // directly with request code 0.
        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExtraOptionsVisible()) {
                    getConfirmation(Order.getInstance(), 0, false);
                } else {
                    getButtonAction(Order.getInstance(), 0, false);
                }
            }
        });

        // Applies the brand color to the action button, and in the new theme to both
        // recent-address buttons.
        set_buttons(mAction, TaxiService.getInstance().getBrandColor());
        if (TaxiService.getInstance().is_New_theme()) {
            Adress1 = findViewById(R.id.adress1);
            set_buttons(Adress1, TaxiService.getInstance().getBrandColor());
            Adress2 = findViewById(R.id.adress2);
            set_buttons(Adress2, TaxiService.getInstance().getBrandColor());
            // The recent-address buttons must be assigned before GetHistory, because its
            // asynchronous callback writes their text and listeners.
            GetHistory();
        }

        mMAdapter = new RecyclerCardsListAdapter(this, true);
        // The card query runs on every view initialization, so the stored default card follows the
        // server's current list.
        getRequestCards(mMAdapter);


        // The drawer header uses the customer record for the current service id, read from the
        // local database helper.
        int id_current_taxi = getCurrentIdTaxi();

        initNavigationView(new BaseHelper(getApplicationContext()).getCustomer(id_current_taxi));
        TextView footer = findViewById(R.id.copyright);
        // Footer visibility comes from a boolean resource. LinkMovementMethod makes the HTML links
        // clickable.
        footer.setVisibility(getResources().getBoolean(R.bool.copyright_visible) ? View.VISIBLE : View.INVISIBLE);
        footer.setMovementMethod(LinkMovementMethod.getInstance());
        if (getResources().getBoolean(R.bool.copyright_text_visible)) {
            footer.setText(Html.fromHtml(String.format("%s: %s", getString(R.string.copyright_title), getString(R.string.copyright_title_company))));
        } else {
            footer.setText(Html.fromHtml(getString(R.string.copyright_title_company)));
        }

        // For certain package names, the footer text is replaced with a fixed title and link.
        // These checks run after the generic text, so they override it.
        if (PACKAGE_NAME.equals("vaven.taxi")) {
            footer.setText(Html.fromHtml(String.format("%s: %s", getString(R.string.copyright_title), "<a href=\"https://partner-a.example/\">Partner A</a>")));
        }

        if (PACKAGE_NAME.equals("alianza.taxi")) {
            footer.setText(Html.fromHtml(String.format("%s: %s", getString(R.string.copyright_title), "<a href=\"https://partner-b.example/\">Partner B</a>")));
        }

        if (PACKAGE_NAME.equals("taxi.atlanta")) {
            footer.setText(Html.fromHtml(String.format("%s: %s", getString(R.string.copyright_title), "<a href=\"https://partner-c.example/homepage.php\">Partner C</a>")));
        }

        if (PACKAGE_NAME.equals("taxi.nika")) {
            footer.setText(Html.fromHtml(String.format("%s: %s", getString(R.string.copyright_title), "<a href=\"http://partner-d.example/\">Partner D</a>")));
        }

        gpsButton = findViewById(R.id.gpsButton);
        // The GPS button only delegates to the presenter; this class does not read the resulting
        // position itself.
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenterMaps.doDetectPosition();
            }
        });

        // Without a company name, the helpful block is hidden and none of the company-dependent
        // setup below runs.
        final TaxiServiceInfo info = getCurrentInfo();
        if (info.isNameEmpty()) {
            findViewById(R.id.helpful).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) findViewById(R.id.company_name)).setText(info.getName());


            if (info.isAboutEmpty()) {
                findViewById(R.id.about).setVisibility(View.INVISIBLE);
            } else {
                // The About dialog closes the drawer first, then shows the company's about view
                // with a single continue button.
                findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDrawerLayout.closeDrawers();
                        new AlertDialog
                                .Builder(v.getContext())
                                .setTitle(R.string.about)
                                .setView(info.getAboutView(v.getContext()))
                                .setCancelable(true)
                                .setPositiveButton(R.string.do_continue, null)
                                .create()
                                .show();
                    }
                });
            }
            View operator = findViewById(R.id.operator);

            NoParentImageView photo0 = findViewById(R.id.noparentimageview);
            photo0.setColorFilter(TaxiService.getInstance().getBrandColor());

            NoParentImageView photo1 = findViewById(R.id.noparentimageview2);
            photo1.setColorFilter(TaxiService.getInstance().getBrandColor());

            // The operator row appears only when the company has phone numbers. A click asks for
            // the call permission, dials through CustomViewHelper once it is granted, and does
            // nothing on denial.
            operator.setVisibility(info.isPhonesEmpty() ? View.INVISIBLE : View.VISIBLE);
            operator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawers();
                    getQueryPermission(PERMISSION_PHONE_CALL).getCheckPermission(MapAddressPickUp.this, new PermissionApplication.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            new CustomViewHelper(MapAddressPickUp.this).getCallTo(info.getPhones());
                        }

                        @Override
                        public void onPermissionDenied(String[] permissions) {
                            // NOP
                        }
                    });
                }
            });

            if (TaxiService.getInstance().is_New_theme()) {
                // getPreferences is private to this activity, so "favor" here is the same key
                // GetFavAdrAll writes. The default is a favorites document with an empty address
                // list.
                SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

                mAction.setText(R.string.next);

                json_favor = settings.getString("favor", "{\"get_favorite_addresses\":[],\"api\":\"0.5.4\"}");

                // TaxiService's copy is seeded only while it is null, so a newer in-memory
                // response from GetFavAdrAll is not replaced by the stored one.
                if (TaxiService.getInstance().getJson_favorite() == null) {
                    TaxiService.getInstance().setJson_favorite(json_favor);
                }

                // The center marker is a vector icon repainted in the secondary brand color by
                // bitmapDescriptorFromVector_color.
                Bitmap markerIcon = bitmapDescriptorFromVector_color(MapAddressPickUp.this, R.drawable.ic_mdi_location_on, TaxiService.getInstance().getBrandColor2());
                AppCompatImageView appCompatImageView = findViewById(R.id.location);
                appCompatImageView.setImageBitmap(markerIcon);


                Button btnActionMap = findViewById(R.id.but_add_adress_info2);
                // This button opens the same confirmation dialog as the action button, but with
                // is_complete_order set to true.
                btnActionMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getConfirmation(Order.getInstance(), 0, true);
                    }
                });


                // The cast assumes the layout holds a SupportMapFragment with id map. onMapReady
                // receives the map asynchronously.
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);


                textstart = findViewById(R.id.textstart);

                // In the Yandex variant, this activity listens for camera changes on the Yandex
                // view. The my-location click moves mapview, the field onStart assigns from the
                // same view id, to the last known fix at zoom 15.
                if (Map_name.equals("YANDEX")) {
                    mapview_ya = findViewById(R.id.mapview);
                    mapview_ya.getMap().addCameraListener(this);
                    img_my_loc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LocationManager locationManager = (LocationManager) MapAddressPickUp.this.getSystemService(Context.LOCATION_SERVICE);

                            // Either the fine or the coarse location permission is enough. Without
                            // both, the click does nothing. PASSIVE_PROVIDER returns the last fix
                            // any provider obtained, without starting new location updates.
                            if (ActivityCompat.checkSelfPermission(MapAddressPickUp.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MapAddressPickUp.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                                // no location is known yet
                                if (location != null) {
                                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                    mapview.getMap().move(
                                            new CameraPosition(new Point(latLng.latitude, latLng.longitude), 15, 0, 0)
                                    );
                                }
                            }


                        }
                    });


                }


                // Placeholder listener. GetFavAdrAll and setPlaceMapTitlePoint later set the real
                // home listener on this same view.
                ImageView button_main = findViewById(R.id.home);
                button_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });


                // Services that require an end address hide the action button and show the
                // drop-off row instead. setPlaceMapTitlePoint repeats this check on every address
                // update.
                if (getCurrentSettings().isRequireEndAddress()) {
                    mAction.setVisibility(View.GONE);
                    findViewById(R.id.lin_drop_off).setVisibility(View.VISIBLE);
                } else {
                    mAction.setVisibility(View.VISIBLE);
                    findViewById(R.id.lin_drop_off).setVisibility(View.GONE);

                }


            }


            // The first-run flag is written with commit, which writes synchronously. This happens
            // right after the favorites query starts, so the flag is set before that asynchronous
            // response arrives.
            final SharedPreferences settings = getSharedPreferences("FirstStart", Context.MODE_PRIVATE);


            GetFavAdrAll();


            settings.edit().putBoolean("firstrun", false).commit();
        }
    }

    /**
     * Called from onStart, so it runs each time the screen becomes visible. The privacy dialog
     * appears on each start while the settings report no agreement; it receives a preference
     * editor to record the outcome. The welcome message appears while "infoShow" is absent or
     * false and the welcome text is not empty. Then "infoShow" is set true, so in practice the
     * welcome shows once.
     */
    private void showCustomInformation() {
        SharedPreferences settings = getPreferences();
        TaxiServiceSettings taxiSettings = getCurrentSettings();
        TaxiServiceInfo info = getCurrentInfo();
        if (info != null) {
            if (info.isPrivacyAvailable() && !taxiSettings.getPrivacyPolicyAgree()) {
                String htmlPrivacy = info.getPrivacyPolicy();
                CustomViewHelper viewHelper = new CustomViewHelper(this);
                viewHelper.showOurPrivacy(this, htmlPrivacy, settings.edit());
            }
            // Both branches show the welcome unless the flag is already true. For example, a
            // missing key shows it, stored false shows it, and stored true skips it.
            if (settings.contains("infoShow")) {
                if (!settings.getBoolean("infoShow", false)) {
                    if (!info.isWelcomeEmpty()) {
                        CustomViewHelper viewHelper = new CustomViewHelper(this);
                        viewHelper.showWelcomeMessage(info);
                    }
                }
            } else {
                if (!info.isWelcomeEmpty()) {
                    CustomViewHelper viewHelper = new CustomViewHelper(this);
                    viewHelper.showWelcomeMessage(info);
                }
            }
            settings.edit().putBoolean("infoShow", true).apply();
        }
    }

    @Override
    protected void onStart() {
        // In the Yandex variant, the camera first moves to the service's configured position at
        // zoom 16. Then the view and the MapKit factory are started; MapKit needs both onStart
        // calls, and onStop mirrors them.
        super.onStart();


        if (Map_name.equals("YANDEX")) {

            mapview = findViewById(R.id.mapview);
            TaxiService taxiService = TaxiService.getInstance();
            mapview.getMap()
                    .move(
                            new CameraPosition(new Point(taxiService.getLatLng().latitude, taxiService.getLatLng().longitude), 16, 0, 0)
                    );

            mapview.onStart();
            MapKitFactory.getInstance().onStart();

        }

        showCustomInformation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Car updates run only while the activity is in the foreground; onPause stops them.
        getPresenterMaps().doStartCars();
        // the profile may have changed while another screen was shown
        if (mNavigationView != null && mNavigationView.getHeaderView(0) != null) {
            View header = mNavigationView.getHeaderView(0);
            ((TextView) header.findViewById(R.id.header_name)).setText(Customer.getInstance().getName());
            ((TextView) header.findViewById(R.id.header_number_phone)).setText(Customer.getInstance().getPhone());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with doStartCars in onResume.
        getPresenterMaps().doStopCars();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the toggle and the item listener that initNavigationView attached, so the
        // drawer and menu drop their references to this activity.
        if (mDrawerLayout != null && mNavigationView != null) {
            mDrawerLayout.removeDrawerListener(mToggle);
            mNavigationView.setNavigationItemSelectedListener(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first chance at the toolbar home click, so it opens the drawer.
        // Otherwise the base class handles the item.
        return mToggle != null ? mToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item) : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mToggle != null) {
            // Syncs the toggle indicator with the drawer state after the activity is restored.
            mToggle.syncState();
        }
    }


    /**
     * Recent-address buttons. They are assigned only in the new theme and filled with the first
     * two history entries by GetHistory.
     */
    private Button Adress1;

    private Button Adress2;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mToggle != null) {
            // The toggle reloads its resources for the new configuration.
            mToggle.onConfigurationChanged(newConfig);
        }
    }

    // region navigation view
    private void initNavigationView(Customer customer) {
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mNavigationView = findViewById(R.id.navigation);
        if (mNavigationView != null) {
            initMenu(mNavigationView);
            mNavigationView.setNavigationItemSelectedListener(getNavigationViewListener());
            View headerView = mNavigationView.getHeaderView(0);
            ImageView mProfileImage = null;

            if (headerView != null) {
                TextView header_name = headerView.findViewById(R.id.header_name);
                TextView header_number_phone = headerView.findViewById(R.id.header_number_phone);
                header_name.setText(customer.getName());
                header_number_phone.setText(customer.getPhone());

                mProfileImage = headerView.findViewById(R.id.profile_image);
                mProfileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDrawerLayout != null) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }
                        openMenuActivityItem(ProfileSettings.class);
                    }
                });
            }

            final ImageView finalProfilePhoto = mProfileImage;
            if (mDrawerLayout != null) {
                // The file is resolved once here, but its existence is checked on every drawer
                // open, so a photo saved later by the settings screen appears the next time the
                // drawer opens.
                File imgFile = new File(getFilesDir(), "taxiadmin");
                mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getToolbar(), R.string.drawer_open, R.string.drawer_close) {
                    @Override
                    public void onDrawerStateChanged(int newState) {
                        super.onDrawerStateChanged(newState);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        if (finalProfilePhoto != null) {

                            if (imgFile.exists()) {
                                Log.i("PersonalInfo", "file exists =" + imgFile.getAbsolutePath());
                                // an equal URI alone is not loaded again
                                finalProfilePhoto.setImageURI(null);
                                finalProfilePhoto.setImageURI(Uri.parse(imgFile.toString()));
                            } else {
                                finalProfilePhoto.setImageResource(R.drawable.ic_user);
                            }
                        }
                    }

                };
                // Registering the toggle as a drawer listener is what drives both the indicator
                // animation and the open and close hooks above.
                mToggle.setDrawerIndicatorEnabled(true);
                mDrawerLayout.addDrawerListener(mToggle);
            }
        }
    }

    /**
     * Every item closes the drawer and starts its screen in a new task. The taxi-list item also
     * passes the current position under "GoogleMapLatLngCoordinates". The listener returns true
     * for every id, including ids not listed, so the selection is always consumed.
     */
    private NavigationView.OnNavigationItemSelectedListener getNavigationViewListener() {
        return new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.favorites:
                        mDrawerLayout.closeDrawers();
                        Intent intent5 = new Intent(MapAddressPickUp.this, FavoritesActivity.class);
                        intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent5);
                        break;
                    case R.id.item_taxilist:
                        openMenuActivityItem(new Intent(getBaseContext(), ActivityTaxiServiceList.class).putExtra("GoogleMapLatLngCoordinates", getMyPosition()));
                        break;
                    case R.id.item_trips:
                        openMenuActivityItem(SwitchTripsLists.class);
                        break;
                    case R.id.item_messages:
                        openMenuActivityItem(Messages.class);
                        break;
                    case R.id.item_settings:
                        openMenuActivityItem(ProfileSettings.class);
                        break;
                    case R.id.item_bonus:
                        openMenuActivityItem(BonusActivity.class);
                        break;
                    case R.id.item_payment:
                        openMenuActivityItem(PaymentCards.class);
                        break;
                    case R.id.item_promo:
                        openMenuActivityItem(ActivityPromo.class);
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Item visibility follows settings. The service list appears when the "services" preference is
     * true, messages when the local database holds any (queried with -1), promo and bonus when the
     * bonus system is on, and payment when card payment is enabled. Favorites is hidden in the old
     * theme.
     */
    private void initMenu(NavigationView navigationView) {
        Menu mNavigationMenu = navigationView.getMenu();
        SharedPreferences settings = getPreferences();
        boolean servicesEnabled = settings.getBoolean("services", false);
        mNavigationMenu.findItem(R.id.item_taxilist).setVisible(servicesEnabled);
        BaseHelper helper = new BaseHelper(getApplicationContext());
        List<Message> lm = helper.getMessages(-1);
        mNavigationMenu.findItem(R.id.item_messages).setVisible(lm != null && !lm.isEmpty());
        boolean useBonusSystem = getCurrentSettings().isUseBonusSystem();
        mNavigationMenu.findItem(R.id.item_promo).setVisible(useBonusSystem);
        mNavigationMenu.findItem(R.id.item_bonus).setVisible(useBonusSystem);
        mNavigationMenu.findItem(R.id.item_payment).setVisible(TaxiService.getInstance().getSettings().isCardPayEnable());

        if (TaxiService.getInstance().is_New_theme()) {

        } else {
            mNavigationMenu.findItem(R.id.favorites).setVisible(false);
        }

    }

    /**
     * Opens a menu screen by class. This overload and the Intent one below both close the drawer
     * and add FLAG_ACTIVITY_NEW_TASK.
     */
    private void openMenuActivityItem(Class intentClass) {
        mDrawerLayout.closeDrawers();
        Intent intent = new Intent(this, intentClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Variant for intents that carry extras, such as the taxi list with the current position.
     */
    private void openMenuActivityItem(Intent intent) {
        mDrawerLayout.closeDrawers();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Acts only in the new theme. The update-map flag is cleared for every result, even a
     * cancelled one, before any branch runs. Autocomplete results can carry three keys.
     * AddNewAddressResult forwards to AddFindNewActivity under "puter" with request 888.
     * AutoCompleteAddressResult fills the pickup or the destination. GOTOEDIT opens
     * MapAddressEdit. Separately, any OK result carrying MapsActivityEditableResult replaces the
     * shown pickup and destination with the edited order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (TaxiService.getInstance().is_New_theme()) {
            TaxiService.getInstance().setUpdateMap(false);
            if (resultCode == Activity.RESULT_OK) {

                if (requestCode == REQUEST_AUTOCOMPLETE) {

                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (bundle.containsKey("AddNewAddressResult")) {

                            Intent intent = new Intent(this, AddFindNewActivity.class);
                            intent.putExtra("puter", data.getStringExtra("AddNewAddressResult"));
                            startActivityForResult(intent, 888);
                        }
                    }


                    if (bundle != null) {
                        if (bundle.containsKey("AutoCompleteAddressResult")) {
                            // The result arrives as Gson JSON and is decoded back into an
                            // AddressPush.
                            AddressPush tempAddress = new Gson().fromJson(data.getStringExtra("AutoCompleteAddressResult"), AddressPush.class);

                            TaxiService.getInstance().setUpdateMap(false);

                            // getAutoC_roads() records which field launched autocomplete: 1 is the
                            // destination panel (search_lin), 0 is the pickup panel (satrtlin).
                            if (TaxiService.getInstance().getAutoC_roads() == 1 && textfinish != null) {

                                if (tempAddress.getAddressNew() != null) {
                                    textfinish.setText(tempAddress.getAddressNew().getMapReverseGeocodeV2().getMain());
                                }

                                TextView finish_city = findViewById(R.id.finish_city);
                                // The city line is hidden when the trimmed city is empty, and
                                // otherwise shows the city text.
                                if (tempAddress.getCity().trim().equals("")) {
                                    finish_city.setVisibility(View.GONE);
                                } else {
                                    finish_city.setVisibility(View.VISIBLE);
                                    finish_city.setText(tempAddress.getCity());
                                }


                                // Re-registers the destination panel click with the same behavior
                                // set in getInitializeView.
                                LinearLayout search_lin = findViewById(R.id.search_lin);
                                search_lin.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TaxiService.getInstance().setAutoC_roads(1);
                                        setAddressByAutoComplete();
                                        TaxiService.getInstance().setCur_aucomp_text("");
                                    }
                                });


                                // Slot 1 is the first stop after the pickup. A route holding only
                                // the pickup grows by one; a longer route has its index 1
                                // replaced. For example, [A] becomes [A, B], and [A, X, C] becomes
                                // [A, B, C]. The road list is changed in step, so road index i
                                // keeps matching route index i.
                                ArrayList<LatLng> latlngs = mOrder.get_route();
                                if (latlngs.size() == 1) {
                                    latlngs.add(new LatLng(tempAddress.getLatitude(), tempAddress.getLongitude()));
                                    Order.getInstance().setRoute(latlngs);
                                    Order.getInstance().getRoad().add(tempAddress);
                                } else {
                                    latlngs.set(1, new LatLng(tempAddress.getLatitude(), tempAddress.getLongitude()));
                                    Order.getInstance().setRoute(latlngs);
                                    Order.getInstance().getRoad().set(1, tempAddress);
                                }


                            }
                            if (TaxiService.getInstance().getAutoC_roads() == 0 && textstart != null) {

                                if (tempAddress.getAddressNew() != null) {
                                    textstart.setText(tempAddress.getAddressNew().getMapReverseGeocodeV2().getMain());
                                }


                                // The pickup result overwrites index 0 of the route and road
                                // lists, and does not re-center either map.
                                ArrayList<LatLng> latlngs = Order.getInstance().get_route();
                                latlngs.set(0, new LatLng(tempAddress.getLatitude(), tempAddress.getLongitude()));
                                Order.getInstance().setRoute(latlngs);
                                Order.getInstance().getRoad().set(0, tempAddress);


                            }


                            // Only a destination choice (any index above 0) moves on to
                            // OrderActivity. A pickup choice stays on this screen.
                            if (TaxiService.getInstance().getAutoC_roads() > 0) {
                                Intent intent = new Intent(this, OrderActivity.class);
                                intent.putExtra("SET_CURRENT_STATE_OF_ORDER", new Gson().toJson(Order.getInstance()));
                                startActivity(intent);
                            }
                        }

                    }

                    if (bundle != null && bundle.containsKey(GOTOEDIT)) {

                        Intent intent = new Intent(this, MapAddressEdit.class);
                        // Index 0 edits the pickup, and every nonzero road index maps to stop 1.
                        if (TaxiService.getInstance().getAutoC_roads() == 0) {
                            intent.putExtra("index", 0);
                        } else {
                            intent.putExtra("index", 1);
                        }
                        // The edit screen uses the same request code 888 as the add-address screen
                        // above.
                        startActivityForResult(intent, 888);


                    }

                }

                // This check runs for every OK result, whatever the request code. It handles the
                // edited order returned from the edit flow.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("MapsActivityEditableResult")) {
                        Gson gson = new Gson();
                        // The returned order is decoded, and the Google camera jumps to its first
                        // stop at zoom 15 with no bearing or tilt. This relies on onMapReady
                        // having already stored mGoogleMap.
                        Order order_temp_2 = gson.fromJson(data.getStringExtra("MapsActivityEditableResult"), Order.class);

                        LatLng latLng = new LatLng(order_temp_2.getRoad(0).getLatitude(), order_temp_2.getRoad(0).getLongitude());
                        com.google.android.gms.maps.model.CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                                .target(latLng)
                                .zoom(15)      // Sets the zoom
                                .bearing(0)
                                .tilt(0)   // Sets the tilt of the camera to 0 degrees
                                .build();   // Creates a CameraPosition from the builder

                        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


                        // The stop count comes from the returned order_temp_2, which it indexes; the
                        // destination field is set only when there is a stop past the pickup.
                        int stops_size = order_temp_2.getRoad().size();

                        if (stops_size > 1) {
                            TextView finish_city = findViewById(R.id.finish_city);

                            if (order_temp_2.getRoad(stops_size - 1) != null) {
                                if (order_temp_2.getRoad(stops_size - 1).getCity() != null) {

                                    if (order_temp_2.getRoad(stops_size - 1).getCity().trim().equals("")) {
                                        finish_city.setVisibility(View.GONE);
                                    } else {
                                        finish_city.setVisibility(View.VISIBLE);
                                        finish_city.setText(order_temp_2.getRoad(stops_size - 1).getCity());
                                    }

                                } else {
                                    finish_city.setVisibility(View.GONE);
                                }
                            }

                        }

                        // OrderActivity receives the singleton Order serialized to JSON, not the
                        // decoded order_temp_2.
                        if (TaxiService.getInstance().getAutoC_roads() > 0) {
                            Intent intent = new Intent(this, OrderActivity.class);
                            intent.putExtra("SET_CURRENT_STATE_OF_ORDER", gson.toJson(Order.getInstance()));
                            startActivity(intent);
                        }

                        // The destination text is built by the last stop's own placeConstructor in
                        // POINT form. The pickup text below is set only when the whole main-text
                        // chain is non-null.
                        if (stops_size > 1)
                            textfinish.setText(order_temp_2.getRoad(stops_size - 1).placeConstructor(AddressPush.Place.POINT));

                        if (order_temp_2.getRoad(0).getAddressNew() != null) {
                            if (order_temp_2.getRoad(0).getAddressNew().getMapReverseGeocodeV2() != null) {
                                if (order_temp_2.getRoad(0).getAddressNew().getMapReverseGeocodeV2().getMain() != null) {
                                    textstart.setText(order_temp_2.getRoad(0).getAddressNew().getMapReverseGeocodeV2().getMain());
                                }
                            }
                        }

                    }
                }


            }
        }
    }

    // endregion navigation view
    public void GetFavAdrAll() {
        GetFavoritesAdress favoritesQuery = new GetFavoritesAdress(MapAddressPickUp.this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode(), Locale.getDefault().toString());
        favoritesQuery.getAutFav(new GetFavoritesAdress.CustomCallback() {
            @Override
            public void onSucess(final String value) {
                TaxiService.getInstance().setJson_favorite(value);
                runOnUiThread(new Runnable() {
                    public void run() {


                        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // commit writes synchronously, so the response is on disk before the
                        // buttons are rebuilt.
                        editor.putString("favor", value).commit();


                        if (TaxiService.getInstance().is_New_theme()) {

                            Gson gson = new Gson();
                            json_favor = value;
                            Favorites favorites = gson.fromJson(json_favor, Favorites.class);


                            GetFavoriteAddress2 fav_home = null;
                            GetFavoriteAddress2 fav_work = null;

                            boolean is_have_home = false;
                            boolean is_have_work = false;

                            if (favorites != null) {
                                if (favorites.getGetFavoriteAddresses() != null) {
                                    // Scans every favorite. Types are compared exactly with "home"
                                    // and "work", and the last entry of each type wins, for
                                    // example with two "home" entries the second becomes fav_home.
                                    for (int e = 0; e < favorites.getGetFavoriteAddresses().size(); e++) {
                                        if (favorites.getGetFavoriteAddresses().get(e).getType().equals("home")) {
                                            fav_home = favorites.getGetFavoriteAddresses().get(e);
                                            is_have_home = true;
                                        }
                                        if (favorites.getGetFavoriteAddresses().get(e).getType().equals("work")) {
                                            fav_work = favorites.getGetFavoriteAddresses().get(e);
                                            is_have_work = true;
                                        }
                                    }
                                }
                            }


                            // The filled icon marks a saved address. When none is saved, the
                            // outline icon is drawn again as a bitmap tinted with the secondary
                            // brand color, which replaces the resource set on the line before.
                            home_v = findViewById(R.id.home);
                            home_v.setImageResource(R.drawable.ic_home2_vector);
                            if (!is_have_home) {
                                home_v.setImageResource(R.drawable.ic_home_vector);
                                Bitmap homeIcon = bitmapDescriptorFromVector_color(MapAddressPickUp.this, R.drawable.ic_home_vector, TaxiService.getInstance().getBrandColor2());
                                home_v.setImageBitmap(homeIcon);


                            }


                            final boolean finalIs_have_home = is_have_home;
                            final GetFavoriteAddress2 finalFav_home = fav_home;
                            // With a saved home, a click builds an AddressPush from the favorite's
                            // geocode. It wraps the main text, secondary text and place id in a
                            // NewGeocode tagged with the service's API version, so the destination
                            // has the same shape as a reverse-geocoded address. The click then
                            // writes it to slot 1, updates the destination text and city line, and
                            // opens OrderActivity. Without a saved home, it opens
                            // FavoritesActivity asking it to edit the home entry.
                            home_v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (finalIs_have_home) {
                                        if (finalFav_home != null) {


                                            AddressPush addressPush = new AddressPush();
                                            addressPush.setCity(finalFav_home.getAddress().getGeocode().getCity());
                                            addressPush.setStreet(finalFav_home.getAddress().getGeocode().getStreet());
                                            addressPush.setHouse(finalFav_home.getAddress().getGeocode().getHome());
                                            addressPush.setLatitude(finalFav_home.getAddress().getGeocode().getCoords().getLat());
                                            addressPush.setLongitude(finalFav_home.getAddress().getGeocode().getCoords().getLng());


                                            NewGeocode newGeocode = new NewGeocode();
                                            newGeocode.setApi(String.valueOf(TaxiService.getInstance().getApi()));


                                            MapReverseGeocodeV2 mapReverseGeocodeV2 = new MapReverseGeocodeV2();
                                            mapReverseGeocodeV2.setGeocode(finalFav_home.getAddress().getGeocode());
                                            mapReverseGeocodeV2.setMain(finalFav_home.getAddress().getMain());
                                            mapReverseGeocodeV2.setSecondary( finalFav_home.getAddress().getSecondary());
                                            mapReverseGeocodeV2.setPlaceId( finalFav_home.getAddress().getPlaceId());


                                            newGeocode.setMapReverseGeocodeV2(mapReverseGeocodeV2);
                                            addressPush.setAddressNew(newGeocode);


                                            // Same slot-1 rule as in onActivityResult: append when
                                            // only the pickup exists, otherwise replace index 1.
                                            ArrayList<LatLng> latlngs = Order.getInstance().get_route();
                                            if (latlngs.size() == 1) {
                                                latlngs.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                                                Order.getInstance().setRoute(latlngs);
                                                Order.getInstance().getRoad().add(addressPush);
                                            } else {
                                                latlngs.set(1, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                                                Order.getInstance().setRoute(latlngs);
                                                Order.getInstance().getRoad().set(1, addressPush);
                                            }


                                            if (Order.getInstance().getRoad(1).getAddressNew() != null) {
                                                textfinish.setText(finalFav_home.getAddress().getMain());
                                            }
                                            TextView finish_city = findViewById(R.id.finish_city);
                                            // The city is trimmed before testing, so a city made
                                            // only of spaces also hides the line.
                                            if (Order.getInstance().getRoad(1).getCity().trim().equals("")) {
                                                finish_city.setVisibility(View.GONE);
                                            } else {
                                                finish_city.setVisibility(View.VISIBLE);
                                                finish_city.setText(Order.getInstance().getRoad(1).getCity());
                                            }


                                            Intent intent3 = new Intent(MapAddressPickUp.this, OrderActivity.class);
                                            intent3.putExtra("SET_CURRENT_STATE_OF_ORDER", new Gson().toJson(Order.getInstance()));
                                            startActivity(intent3);
                                        }
                                    } else {
                                        Intent intent5 = new Intent(MapAddressPickUp.this, FavoritesActivity.class);
                                        intent5.putExtra("fromMapPick", "goto_edit_home");
                                        intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent5);
                                    }
                                }
                            });

                            ImageView work = findViewById(R.id.portfolio);
                            work.setImageResource(R.drawable.ic_work2_vector);
                            if (!is_have_work) {
                                work.setImageResource(R.drawable.ic_portfwlio_vector);
                                work.setImageBitmap(bitmapDescriptorFromVector_color(MapAddressPickUp.this, R.drawable.ic_portfwlio_vector, TaxiService.getInstance().getBrandColor2()));
                            }


                            final boolean finalIs_have_work = is_have_work;
                            final GetFavoriteAddress2 finalFav_work = fav_work;
                            // Mirrors the home button for the "work" favorite. An unsaved work
                            // address opens FavoritesActivity in edit-work mode.
                            work.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (finalIs_have_work) {


                                        AddressPush addressPush = new AddressPush();
                                        addressPush.setCity(finalFav_work.getAddress().getGeocode().getCity());
                                        addressPush.setStreet(finalFav_work.getAddress().getGeocode().getStreet());
                                        addressPush.setHouse(finalFav_work.getAddress().getGeocode().getHome());
                                        addressPush.setLatitude(finalFav_work.getAddress().getGeocode().getCoords().getLat());
                                        addressPush.setLongitude(finalFav_work.getAddress().getGeocode().getCoords().getLng());

                                        NewGeocode newGeocode = new NewGeocode();
                                        newGeocode.setApi(String.valueOf(TaxiService.getInstance().getApi()));


                                        MapReverseGeocodeV2 mapReverseGeocodeV2 = new MapReverseGeocodeV2();
                                        mapReverseGeocodeV2.setGeocode(finalFav_work.getAddress().getGeocode());
                                        mapReverseGeocodeV2.setMain(finalFav_work.getAddress().getMain());
                                        mapReverseGeocodeV2.setSecondary( finalFav_work.getAddress().getSecondary());
                                        mapReverseGeocodeV2.setPlaceId( finalFav_work.getAddress().getPlaceId());


                                        newGeocode.setMapReverseGeocodeV2(mapReverseGeocodeV2);
                                        addressPush.setAddressNew(newGeocode);


                                        ArrayList<LatLng> latlngs = Order.getInstance().get_route();
                                        if (latlngs.size() == 1) {
                                            latlngs.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                                            Order.getInstance().setRoute(latlngs);
                                            Order.getInstance().getRoad().add(addressPush);
                                        } else {
                                            latlngs.set(1, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                                            Order.getInstance().setRoute(latlngs);
                                            Order.getInstance().getRoad().set(1, addressPush);
                                        }


                                        if (Order.getInstance().getRoad(1).getAddressNew() != null) {
                                            textfinish.setText(finalFav_work.getAddress().getMain());
                                        }
                                        TextView finish_city = findViewById(R.id.finish_city);
                                        if (Order.getInstance().getRoad(1).getCity().trim().equals("")) {
                                            finish_city.setVisibility(View.GONE);
                                        } else {
                                            finish_city.setVisibility(View.VISIBLE);
                                            finish_city.setText(Order.getInstance().getRoad(1).getCity());
                                        }

                                        Intent intent3 = new Intent(MapAddressPickUp.this, OrderActivity.class);
                                        intent3.putExtra("SET_CURRENT_STATE_OF_ORDER", new Gson().toJson(Order.getInstance()));
                                        startActivity(intent3);


                                    } else {
                                        Intent intent5 = new Intent(MapAddressPickUp.this, FavoritesActivity.class);
                                        intent5.putExtra("fromMapPick", "goto_edit_work");
                                        intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent5);
                                    }
                                }
                            });


                            // For one package name, both favorite buttons are hidden after being
                            // built.
                            if (PACKAGE_NAME.equals("vaven.taxi")) {
                                work.setVisibility(View.GONE);
                                home_v.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(String ErrorValue) {

            }
        });


    }

    /**
     * Receives a place text and its AddressPush and makes them the pickup. It updates the pickup
     * text (subject to the 1000 ms window and the update-map flag), the secondary city line, route
     * and road slot 0, and the title. In the new theme it also rebuilds the favorite buttons,
     * rechecks the end-address requirement, and shows the panel that camera moves hid.
     */
    @Override
    public void setPlaceMapTitlePoint(String place, final AddressPush addressPush) {
        Log.e("dslfdsfkdsf", "setPlaceMapTitlePoint()");
        // A null place, a blank one, or the literal text "null" after trimming is replaced with
        // the map_point string. For example, " null " becomes map_point.
        if (place == null || place.trim().equals("null") || place.trim().equals("")) {
            place = getString(R.string.map_point);
        }

        // cur_text starts as the place text and may be replaced by a non-blank geocode entrance
        // below.
        String cur_text = place;


        if (textstart != null) {
            // Updates that arrive within 1000 ms of the last accepted one (time_update, set at the
            // end of this method) do not change the pickup text. The route is still written below.
            if (System.currentTimeMillis() - time_update > 1000) {
                // getUpdateMap() is false right after an address was chosen in onActivityResult.
                // That stops the map's own reverse geocode from overwriting the chosen pickup
                // text. The setUpdateMap(true) call below re-arms it for the next camera move.
                if (TaxiService.getInstance().getUpdateMap()) {
                    textstart.setText(cur_text);

                    // Each level of the chain is checked, so a partial geocode leaves the place
                    // text showing. When the geocode has a non-blank entrance, that value replaces
                    // the place text; for example, place "Main St 5" with entrance "2" shows "2".
                    if (addressPush != null) {
                        if (addressPush.getAddressNew() != null) {
                            if (addressPush.getAddressNew().getMapReverseGeocodeV2() != null) {
                                if (addressPush.getAddressNew().getMapReverseGeocodeV2().getGeocode() != null) {
                                    if (addressPush.getAddressNew().getMapReverseGeocodeV2().getGeocode().getEntrance() != null) {
                                        if (!addressPush.getAddressNew().getMapReverseGeocodeV2().getGeocode().getEntrance().trim().equals("")) {
                                            cur_text = addressPush.getAddressNew().getMapReverseGeocodeV2().getGeocode().getEntrance();
                                            textstart.setText(cur_text);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        TaxiService.getInstance().setUpdateMap(true);
        // the city line exists only in the new theme layout
        if (startrcity != null) {
            // The secondary line is shown only when the geocode chain exists and its secondary
            // text is non-null and not blank. In every other case it is hidden.
            if (addressPush.getAddressNew() == null) {
                startrcity.setVisibility(View.GONE);
            } else {
                if (addressPush.getAddressNew().getMapReverseGeocodeV2() != null) {
                    startrcity.setVisibility(View.VISIBLE);
                    startrcity.setText(addressPush.getAddressNew().getMapReverseGeocodeV2().getSecondary());

                    if (addressPush.getAddressNew().getMapReverseGeocodeV2().getSecondary() != null) {
                        if (addressPush.getAddressNew().getMapReverseGeocodeV2().getSecondary().trim().equals("")) {
                            startrcity.setVisibility(View.GONE);
                        }
                    } else {
                        startrcity.setVisibility(View.GONE);
                    }
                } else {
                    startrcity.setVisibility(View.GONE);
                }
            }
        }

        place1 = place;

        // Slot 0 is the pickup. An empty route gets its first point appended; otherwise index 0 is
        // replaced. For example, [] becomes [P], and [A, B] becomes [P, B]. The road list is kept
        // in step.
        ArrayList<LatLng> latlngs = mOrder.get_route();
        if (latlngs.size() == 0) {
            latlngs.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
            Order.getInstance().setRoute(latlngs);
            Order.getInstance().getRoad().add(addressPush);
        } else {
            latlngs.set(0, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
            Order.getInstance().setRoute(latlngs);
            Order.getInstance().getRoad().set(0, addressPush);
        }


        // getConfirmation copies this title into its dialog, and setConfirmedOrder compares it
        // with the address_not_detect string to reject an unresolved point.
        placeMapTitlePoint.setText(place);


        // Rebuilds the favorite buttons from the freshest JSON: TaxiService's copy when present,
        // otherwise json_favor. A null string decodes to null with Gson, which leaves both flags
        // false and shows the outline icons.
        if (TaxiService.getInstance().is_New_theme()) {
            Gson gson = new Gson();


            if (TaxiService.getInstance().getJson_favorite() != null) {
                json_favor = TaxiService.getInstance().getJson_favorite();
            }

            Favorites favorites = gson.fromJson(json_favor, Favorites.class);
            GetFavoriteAddress2 fav_home = null;
            GetFavoriteAddress2 fav_work = null;

            boolean is_have_home = false;
            boolean is_have_work = false;

            if (favorites != null) {
                if (favorites.getGetFavoriteAddresses() != null) {
                    for (int e = 0; e < favorites.getGetFavoriteAddresses().size(); e++) {
                        if (favorites.getGetFavoriteAddresses().get(e).getType().equals("home")) {
                            fav_home = favorites.getGetFavoriteAddresses().get(e);
                            is_have_home = true;
                        }
                        if (favorites.getGetFavoriteAddresses().get(e).getType().equals("work")) {
                            fav_work = favorites.getGetFavoriteAddresses().get(e);
                            is_have_work = true;
                        }
                    }
                }
            }


            home_v = findViewById(R.id.home);
            home_v.setImageResource(R.drawable.ic_home2_vector);
            if (!is_have_home) {
                home_v.setImageResource(R.drawable.ic_home_vector);
                Bitmap homeIcon = bitmapDescriptorFromVector_color(MapAddressPickUp.this, R.drawable.ic_home_vector, TaxiService.getInstance().getBrandColor2());
                home_v.setImageBitmap(homeIcon);
            }

            final boolean finalIs_have_home = is_have_home;
            final GetFavoriteAddress2 finalFav = fav_home;
            // Same home behavior as in GetFavAdrAll. Both paths set a listener on the same view,
            // and whichever runs last is the one that stays.
            home_v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalIs_have_home) {


                        if (finalFav != null) {

                            AddressPush addressPush = new AddressPush();
                            addressPush.setCity(finalFav.getAddress().getGeocode().getCity());
                            addressPush.setStreet(finalFav.getAddress().getGeocode().getStreet());
                            addressPush.setHouse(finalFav.getAddress().getGeocode().getHome());
                            addressPush.setLatitude(finalFav.getAddress().getGeocode().getCoords().getLat());
                            addressPush.setLongitude(finalFav.getAddress().getGeocode().getCoords().getLng());

                            NewGeocode newGeocode = new NewGeocode();
                            newGeocode.setApi(String.valueOf(TaxiService.getInstance().getApi()));


                            MapReverseGeocodeV2 mapReverseGeocodeV2 = new MapReverseGeocodeV2();
                            mapReverseGeocodeV2.setGeocode(finalFav.getAddress().getGeocode());
                            mapReverseGeocodeV2.setMain(finalFav.getAddress().getMain());
                            mapReverseGeocodeV2.setSecondary( finalFav.getAddress().getSecondary());
                            mapReverseGeocodeV2.setPlaceId( finalFav.getAddress().getPlaceId());


                            newGeocode.setMapReverseGeocodeV2(mapReverseGeocodeV2);
                            addressPush.setAddressNew(newGeocode);


                            ArrayList<LatLng> latlngs = Order.getInstance().get_route();
                            if (latlngs.size() == 1) {
                                latlngs.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                                Order.getInstance().setRoute(latlngs);
                                Order.getInstance().getRoad().add(addressPush);
                            } else {
                                latlngs.set(1, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                                Order.getInstance().setRoute(latlngs);
                                Order.getInstance().getRoad().set(1, addressPush);
                            }


                            if (Order.getInstance().getRoad(1).getAddressNew() != null) {
                                textfinish.setText(finalFav.getAddress().getMain());
                            }
                            TextView finish_city = findViewById(R.id.finish_city);
                            if (Order.getInstance().getRoad(1).getCity().trim().equals("")) {
                                finish_city.setVisibility(View.GONE);
                            } else {
                                finish_city.setVisibility(View.VISIBLE);
                                finish_city.setText(Order.getInstance().getRoad(1).getCity());
                            }


                            Intent intent3 = new Intent(MapAddressPickUp.this, OrderActivity.class);
                            intent3.putExtra("SET_CURRENT_STATE_OF_ORDER", new Gson().toJson(Order.getInstance()));
                            startActivity(intent3);


                        }

                    } else {
                        Intent intent5 = new Intent(MapAddressPickUp.this, FavoritesActivity.class);
                        intent5.putExtra("fromMapPick", "goto_edit_home");
                        intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent5);
                    }
                }
            });

            ImageView work = findViewById(R.id.portfolio);
            work.setImageResource(R.drawable.ic_work2_vector);
            if (!is_have_work) {
                work.setImageResource(R.drawable.ic_portfwlio_vector);
                work.setImageBitmap(bitmapDescriptorFromVector_color(MapAddressPickUp.this, R.drawable.ic_portfwlio_vector, TaxiService.getInstance().getBrandColor2()));
            }

            final boolean finalIs_have_work = is_have_work;
            final GetFavoriteAddress2 finalFav_work = fav_work;
            // Same work behavior as in GetFavAdrAll: a saved work address becomes destination slot
            // 1, otherwise the edit screen opens.
            work.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalIs_have_work) {

                        AddressPush addressPush = new AddressPush();
                        addressPush.setCity(finalFav_work.getAddress().getGeocode().getCity());
                        addressPush.setStreet(finalFav_work.getAddress().getGeocode().getStreet());
                        addressPush.setHouse(finalFav_work.getAddress().getGeocode().getHome());
                        addressPush.setLatitude(finalFav_work.getAddress().getGeocode().getCoords().getLat());
                        addressPush.setLongitude(finalFav_work.getAddress().getGeocode().getCoords().getLng());


                        NewGeocode newGeocode = new NewGeocode();
                        newGeocode.setApi(String.valueOf(TaxiService.getInstance().getApi()));


                        MapReverseGeocodeV2 mapReverseGeocodeV2 = new MapReverseGeocodeV2();
                        mapReverseGeocodeV2.setGeocode(finalFav_work.getAddress().getGeocode());
                        mapReverseGeocodeV2.setMain(finalFav_work.getAddress().getMain());
                        mapReverseGeocodeV2.setSecondary( finalFav_work.getAddress().getSecondary());
                        mapReverseGeocodeV2.setPlaceId(finalFav_work.getAddress().getPlaceId());


                        newGeocode.setMapReverseGeocodeV2(mapReverseGeocodeV2);
                        addressPush.setAddressNew(newGeocode);


                        ArrayList<LatLng> latlngs = Order.getInstance().get_route();
                        if (latlngs.size() == 1) {
                            latlngs.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                            Order.getInstance().setRoute(latlngs);
                            Order.getInstance().getRoad().add(addressPush);
                        } else {
                            latlngs.set(1, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                            Order.getInstance().setRoute(latlngs);
                            Order.getInstance().getRoad().set(1, addressPush);
                        }


                        if (Order.getInstance().getRoad(1).getAddressNew() != null) {
                            textfinish.setText(finalFav_work.getAddress().getMain());
                        }
                        TextView finish_city = findViewById(R.id.finish_city);
                        if (Order.getInstance().getRoad(1).getCity().trim().equals("")) {
                            finish_city.setVisibility(View.GONE);
                        } else {
                            finish_city.setVisibility(View.VISIBLE);
                            finish_city.setText(Order.getInstance().getRoad(1).getCity());
                        }


                        Intent intent3 = new Intent(MapAddressPickUp.this, OrderActivity.class);
                        intent3.putExtra("SET_CURRENT_STATE_OF_ORDER", new Gson().toJson(Order.getInstance()));
                        startActivity(intent3);


                    } else {
                        Intent intent5 = new Intent(MapAddressPickUp.this, FavoritesActivity.class);
                        intent5.putExtra("fromMapPick", "goto_edit_work");
                        intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent5);
                    }
                }
            });

            // Same package-specific hiding as in GetFavAdrAll, repeated because this method
            // rebuilds the buttons.
            if (PACKAGE_NAME.equals("vaven.taxi")) {
                work.setVisibility(View.GONE);
                home_v.setVisibility(View.GONE);
            }


            // Rechecked on every address update, like in getInitializeView.
            if (getCurrentSettings().isRequireEndAddress()) {
                mAction.setVisibility(View.GONE);
                findViewById(R.id.lin_drop_off).setVisibility(View.VISIBLE);
            } else {
                mAction.setVisibility(View.VISIBLE);
                findViewById(R.id.lin_drop_off).setVisibility(View.GONE);

            }


        }

        // Stamped after the route is updated, so the 1000 ms window checked above counts from the
        // last accepted address.
        time_update = System.currentTimeMillis();
        // Brings back the panel, the my-location button and the parent of the view tagged
        // "GoogleWatermark", all of which the camera listeners hide when movement starts. The
        // action button is also shown and re-enabled here.
        if (TaxiService.getInstance().is_New_theme()) {
            container.setVisibility(View.VISIBLE);
            img_my_loc.setVisibility(View.VISIBLE);
            mAction.setVisibility(View.VISIBLE);
            mAction.setEnabled(true);
            mAction.setClickable(true);

            View mapView = findViewById(R.id.map);
            ((ViewGroup) mapView.findViewWithTag("GoogleWatermark").getParent()).setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void setMapTitleAddress(String title) {
        // Sets the hint, not the text. getConfirmation copies this hint into its dialog.
        mapTitleAddress.setHint(title);
    }

    @Override
    public void useConfirmButton(boolean useButton) {
        // Lets the caller enable or disable the action button.
        mAction.setEnabled(useButton);
    }

    @Override
    public void showGpsButton(boolean showButton) {
        gpsButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Set by the first back press and cleared by a delayed task two seconds later.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Back first closes an open drawer. Otherwise the first press shows a toast and arms the flag,
     * and a second press within 2000 ms clears the Order singleton and leaves. For example,
     * presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s show the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (doubleBackToExitPressedOnce) {
            Order.getInstance().cleanAll();
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toasty.info(this, R.string.back_button_press_for_exit, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Requires an order with a temp address; otherwise it shows please_add_address. The dialog
     * copies the point title and address hint, focuses the entrance field, hides the housing,
     * entrance and apartment fields the settings disallow, and prefills the comment. Continue
     * passes housing, entrance, room and comment in that order, then dismisses. Hidden fields are
     * still read and passed as their current text.
     */
    private void getConfirmation(final Order order, final int requestCode, final boolean is_complete_order) {
        if (order != null && order.getTemp() != null) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_address_confirm, null);
            ad.setView(dialogLayout);

            ((TextView) dialogLayout.findViewById(R.id.title_point)).setText(placeMapTitlePoint.getText());
            ((TextView) dialogLayout.findViewById(R.id.address_point)).setHint(mapTitleAddress.getHint());
            final TextInputEditText etHouse = dialogLayout.findViewById(R.id.housing);
            // Shows the housing hint in red to draw attention to that field.
            etHouse.setHintTextColor(Color.RED);
            final TextInputEditText etEntrance = dialogLayout.findViewById(R.id.entrance);
            etEntrance.requestFocus();

            final TextInputEditText etFlat = dialogLayout.findViewById(R.id.room);
            final TextInputLayout input_layout_housing = dialogLayout.findViewById(R.id.input_layout_housing);
            final TextInputLayout input_layout_entrance = dialogLayout.findViewById(R.id.input_layout_entrance);
            final TextInputLayout input_layout_apartment = dialogLayout.findViewById(R.id.input_layout_room);

            if (!TaxiService.getInstance().getSettings().isallow_input_building()) {
                input_layout_housing.setVisibility(View.GONE);
            }
            if (!TaxiService.getInstance().getSettings().isallow_input_entrance()) {
                input_layout_entrance.setVisibility(View.GONE);
            }
            if (!TaxiService.getInstance().getSettings().isallow_input_apartment()) {
                input_layout_apartment.setVisibility(View.GONE);
            }

            final TextInputEditText comments = dialogLayout.findViewById(R.id.comments);
            comments.setText(order.getComment());
            // The dialog is created and shown before the continue listener is attached, and it is
            // dismissed only after setConfirmedOrder returns.
            final AlertDialog dialog = ad.create();
            dialog.show();


            Button btn_cont = dialogLayout.findViewById(R.id.btnContinue);
            set_buttons(btn_cont, TaxiService.getInstance().getBrandColor());

            dialogLayout.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setConfirmedOrder(order, requestCode, is_complete_order, etHouse.getText().toString(), etEntrance.getText().toString(), etFlat.getText().toString(), comments.getText().toString());
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });


        } else {
            Toasty.info(getBaseContext(), R.string.please_add_address, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * params order must be housing, entrance, room, comment, matching the call in getConfirmation. A
     * non-empty array shorter than 4 throws.
     */
    private void setConfirmedOrder(Order order, final int requestCode, final boolean is_complete_order, String... params) {
        AddressPush temp = order.getTemp();
        if (!(getString(R.string.address_not_detect).equals(placeMapTitlePoint.getText().toString()))) {
            if (temp != null) {
                if (params != null && params.length > 0) {
                    temp.setHousing(params[0]);
                    temp.setEntrance(params[1]);
                    temp.setRoom(params[2]);

                    order.setComment(params[3]);
                }
                order.setTemp(temp);
                if (!TaxiService.getInstance().is_New_theme()) {
                    getButtonAction(Order.getInstance(), requestCode, is_complete_order);
                }
            }
        } else {
            Toasty.error(getBaseContext(), R.string.please_add_address, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the Yandex view and MapKit in reverse of onStart.
        if (Map_name.equals("YANDEX")) {
            mapview.onStop();
            MapKitFactory.getInstance().onStop();
        }
    }

    /**
     * Renders a vector drawable into a bitmap after repainting the path named "a1" with the given
     * color, so the drawable must contain a path with that name. Color.parseColor accepts forms
     * like "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for unknown text. The
     * bitmap uses ARGB_8888 at the drawable's intrinsic size.
     */
    public static Bitmap bitmapDescriptorFromVector_color(Context context, @DrawableRes int vectorDrawableResourceId, String color) {
        VectorMasterDrawable vectorDrawable = new VectorMasterDrawable(context, vectorDrawableResourceId);
        vectorDrawable.getPathModelByName("a1").setFillColor(Color.parseColor(color));
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return bitmap;
    }


    @Override
    protected int getActivityIndex() {
        // This screen reports index 0 to the base activity.
        return 0;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Card list adapter created in getInitializeView and passed to getRequestCards.
     */
    private RecyclerCardsListAdapter mMAdapter;

    /**
     * Stores the map. When the route already has a pickup, it centers on that point at zoom 15 and
     * clears the destination text and city. The my-location click is replaced so that it moves the
     * Google camera, and also the Yandex one in the Yandex variant. The built-in location button
     * is enabled only in the old theme. The start of any camera move hides the panel, the
     * watermark's parent and the my-location button until setPlaceMapTitlePoint shows them again.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mGoogleMap = googleMap;

        if (Order.getInstance().get_route() != null) {
            if (Order.getInstance().get_route() != null) {

                if (Order.getInstance().get_route().size() > 0) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Order.getInstance().get_route().get(0).latitude, Order.getInstance().get_route().get(0).longitude), 15f));
                    textfinish.setText("");
                    TextView finish_city = findViewById(R.id.finish_city);
                    finish_city.setText("");
                }
            }
        }

        // Replaces any click listener set in getInitializeView, using the same permission check
        // and passive last-known fix.
        img_my_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                LocationManager locationManager = (LocationManager) MapAddressPickUp.this.getSystemService(Context.LOCATION_SERVICE);

                if (ActivityCompat.checkSelfPermission(MapAddressPickUp.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MapAddressPickUp.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);


                    if (location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        final CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                        googleMap.moveCamera(yourLocation);


                        if (Map_name.equals("YANDEX")) {
                            mapview.getMap()
                                    .move(
                                            new CameraPosition(new Point(latLng.latitude, latLng.longitude), 15, 0, 0)
                                    );
                        }

                    }

                }


            }
        });


        if (!TaxiService.getInstance().is_New_theme()) {
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        } else {
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }


        // Movement start, whether by gesture or by code, hides the overlay so the map is
        // unobstructed while it moves.
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                container.setVisibility(View.GONE);

                View mapView = findViewById(R.id.map);
                ((ViewGroup) mapView.findViewWithTag("GoogleWatermark").getParent()).setVisibility(View.GONE);

                img_my_loc.setVisibility(View.GONE);
            }
        });
    }

    /**
     * mapview is assigned in onStart and used by the lifecycle and camera moves; mapview_ya is
     * assigned in getInitializeView. Both are looked up by the same view id.
     */
    private MapView mapview;
    MapView mapview_ya;


    /**
     * Runs for every Yandex camera change, both during movement and when it finishes. In the
     * Yandex variant, it hides the same overlay as the Google move-start listener.
     */
    @Override
    public void onCameraPositionChanged(Map map, CameraPosition cameraPosition, CameraUpdateSource cameraUpdateSource, boolean finished) {

        if (Map_name.equals("YANDEX")) {
            container.setVisibility(View.GONE);

            View mapView = findViewById(R.id.map);
            ((ViewGroup) mapView.findViewWithTag("GoogleWatermark").getParent()).setVisibility(View.GONE);


            img_my_loc.setVisibility(View.GONE);
        }
    }


    /**
     * Time of the last setPlaceMapTitlePoint call, in milliseconds since the epoch. Starting at 0
     * means the first call always passes the 1000 ms check.
     */
    long time_update = 0;

    /**
     * Requests the customer's most-used addresses and fills the two recent-address buttons.
     * Results are appended to current_list, and the buttons read its first two entries. A click on
     * either button makes that entry destination slot 1 and opens OrderActivity. No result, no
     * list, or an empty list hides the drop-off row and both buttons; a single entry hides only
     * the second button. Failures are ignored.
     */
    public void GetHistory() {
        GetFavHistory historyQuery = new GetFavHistory(MapAddressPickUp.this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode(), Locale.getDefault().toString());

        historyQuery.getHis(new GetFavHistory.CustomCallback() {
            @Override
            public void onSucess(final String value) {
                runOnUiThread(new Runnable() {
                    public void run() {

                        Gson newGson = new Gson();
                        GetTopAdress result = newGson.fromJson(value, GetTopAdress.class);

                        if (result != null) {
                            if (result.getGetTopAddresses() != null) {
                                for (int i = 0; i < result.getGetTopAddresses().size(); i++) {
                                    current_list.add(result.getGetTopAddresses().get(i));
                                }
                                // This post is made from code already on the UI thread, and
                                // runOnUiThread runs its task at once in that case.
                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        if (current_list.size() > 0) {
                                            Adress1.setText(current_list.get(0).getMain());
                                            Adress1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    // Builds the same AddressPush and NewGeocode shape
                                                    // used by the favorite buttons, so OrderActivity
                                                    // receives a geocoded-style destination.
                                                    AddressPush addressPush = new AddressPush();
                                                    addressPush.setCity(current_list.get(0).getGeocode().getCity());
                                                    addressPush.setStreet(current_list.get(0).getGeocode().getStreet());
                                                    addressPush.setHouse(current_list.get(0).getGeocode().getHome());
                                                    addressPush.setLatitude(current_list.get(0).getGeocode().getCoords().getLat());
                                                    addressPush.setLongitude(current_list.get(0).getGeocode().getCoords().getLng());
                                                    NewGeocode newGeocode = new NewGeocode();
                                                    newGeocode.setApi(String.valueOf(TaxiService.getInstance().getApi()));


                                                    MapReverseGeocodeV2 mapReverseGeocodeV2 = new MapReverseGeocodeV2();
                                                    mapReverseGeocodeV2.setGeocode(current_list.get(0).getGeocode());
                                                    mapReverseGeocodeV2.setMain(current_list.get(0).getMain());
                                                    mapReverseGeocodeV2.setSecondary( current_list.get(0).getSecondary());
                                                    mapReverseGeocodeV2.setPlaceId(current_list.get(0).getPlaceId());


                                                    newGeocode.setMapReverseGeocodeV2(mapReverseGeocodeV2);
                                                    addressPush.setAddressNew(newGeocode);

                                                    // Same slot-1 rule: append after a lone pickup,
                                                    // otherwise replace index 1.
                                                    ArrayList<LatLng> latlngs = Order.getInstance().get_route();
                                                    if (latlngs.size() == 1) {
                                                        latlngs.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                                                        Order.getInstance().setRoute(latlngs);
                                                        Order.getInstance().getRoad().add(addressPush);
                                                    } else {
                                                        latlngs.set(1, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                                                        Order.getInstance().setRoute(latlngs);
                                                        Order.getInstance().getRoad().set(1, addressPush);
                                                    }


                                                    if (Order.getInstance().getRoad(1).getAddressNew() != null) {
                                                        textfinish.setText(current_list.get(0).getMain());
                                                    }
                                                    TextView finish_city = findViewById(R.id.finish_city);
                                                    if (Order.getInstance().getRoad(1).getCity().trim().equals("")) {
                                                        finish_city.setVisibility(View.GONE);
                                                    } else {
                                                        finish_city.setVisibility(View.VISIBLE);
                                                        finish_city.setText(Order.getInstance().getRoad(1).getCity());
                                                    }


                                                    Intent intent3 = new Intent(MapAddressPickUp.this, OrderActivity.class);
                                                    intent3.putExtra("SET_CURRENT_STATE_OF_ORDER", new Gson().toJson(Order.getInstance()));
                                                    startActivity(intent3);
                                                }
                                            });
                                        } else {
                                            findViewById(R.id.lin_drop_off2).setVisibility(View.GONE);
                                            Adress1.setVisibility(View.GONE);
                                            Adress2.setVisibility(View.GONE);
                                        }


                                        if (current_list.size() > 1) {
                                            Adress2.setText(current_list.get(1).getMain());
                                            // Same as the first button, but using the second
                                            // history entry.
                                            Adress2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    AddressPush addressPush = new AddressPush();
                                                    addressPush.setCity(current_list.get(1).getGeocode().getCity());
                                                    addressPush.setStreet(current_list.get(1).getGeocode().getStreet());
                                                    addressPush.setHouse(current_list.get(1).getGeocode().getHome());
                                                    addressPush.setLatitude(current_list.get(1).getGeocode().getCoords().getLat());
                                                    addressPush.setLongitude(current_list.get(1).getGeocode().getCoords().getLng());
                                                    NewGeocode newGeocode = new NewGeocode();
                                                    newGeocode.setApi(String.valueOf(TaxiService.getInstance().getApi()));


                                                    MapReverseGeocodeV2 mapReverseGeocodeV2 = new MapReverseGeocodeV2();
                                                    mapReverseGeocodeV2.setGeocode(current_list.get(1).getGeocode());
                                                    mapReverseGeocodeV2.setMain(current_list.get(1).getMain());
                                                    mapReverseGeocodeV2.setSecondary( current_list.get(1).getSecondary());
                                                    mapReverseGeocodeV2.setPlaceId(current_list.get(1).getPlaceId());


                                                    newGeocode.setMapReverseGeocodeV2(mapReverseGeocodeV2);
                                                    addressPush.setAddressNew(newGeocode);

                                                    ArrayList<LatLng> latlngs = Order.getInstance().get_route();
                                                    if (latlngs.size() == 1) {
                                                        latlngs.add(new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                                                        Order.getInstance().setRoute(latlngs);
                                                        Order.getInstance().getRoad().add(addressPush);
                                                    } else {
                                                        latlngs.set(1, new LatLng(addressPush.getLatitude(), addressPush.getLongitude()));
                                                        Order.getInstance().setRoute(latlngs);
                                                        Order.getInstance().getRoad().set(1, addressPush);
                                                    }


                                                    if (Order.getInstance().getRoad(1).getAddressNew() != null) {
                                                        textfinish.setText(current_list.get(1).getMain());
                                                    }
                                                    TextView finish_city = findViewById(R.id.finish_city);
                                                    if (Order.getInstance().getRoad(1).getCity().trim().equals("")) {
                                                        finish_city.setVisibility(View.GONE);
                                                    } else {
                                                        finish_city.setVisibility(View.VISIBLE);
                                                        finish_city.setText(Order.getInstance().getRoad(1).getCity());
                                                    }


                                                    Intent intent3 = new Intent(MapAddressPickUp.this, OrderActivity.class);
                                                    intent3.putExtra("SET_CURRENT_STATE_OF_ORDER", new Gson().toJson(Order.getInstance()));
                                                    startActivity(intent3);
                                                }
                                            });
                                        } else {
                                            Adress2.setVisibility(View.GONE);
                                        }


                                    }
                                });
                            } else {
                                findViewById(R.id.lin_drop_off2).setVisibility(View.GONE);
                                Adress1.setVisibility(View.GONE);
                                Adress2.setVisibility(View.GONE);
                            }
                        } else {
                            findViewById(R.id.lin_drop_off2).setVisibility(View.GONE);
                            Adress1.setVisibility(View.GONE);
                            Adress2.setVisibility(View.GONE);
                        }


                    }
                });


            }

            @Override
            public void onFailure(String ErrorValue) {
            }
        });


    }


    /**
     * History entries from GetHistory. The click handlers read entries 0 and 1 from this list at
     * click time.
     */
    List<MapReverseGeocodeV2> current_list = new ArrayList<>();
}
