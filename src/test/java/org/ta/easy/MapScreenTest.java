/*
 * Tests the map pickup screen against the TaxiServer from TestSupport. Each test picks a service
 * and customer through TestSupport, then builds and fully sets up the activity. openAtAddress also
 * waits until the Order singleton has a temp pickup address. Checks go through views, the Order
 * singleton, started intents and Robolectric's dialog and toast records, with waitFor covering
 * work that completes off the main thread. Cards, favourites and recent destinations are seeded on
 * the server through MapCommands before the screen opens.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.ta.easy.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.mapview.MapView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.activity.FavoritesActivity;
import org.ta.easy.activity.MapAddressPickUp;
import org.ta.easy.activity.OrderActivity;
import org.ta.easy.activity.menu.ActivityPromo;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.activity.menu.BonusActivity;
import org.ta.easy.activity.menu.Messages;
import org.ta.easy.activity.menu.PaymentCards;
import org.ta.easy.activity.menu.ProfileSettings;
import org.ta.easy.activity.menu.SwitchTripsLists;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.utils.base.MessagesTable;

import stub.server.MapCommands;
import stub.server.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /**
     * MapCommands seeds cards, favourites and destinations under this same number, and
     * TestSupport.customer logs in with it, so the screen finds them.
     */
    private static final String PHONE = "+380501112233";
    private TaxiServer server;
    private MapAddressPickUp screen;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    private void open(String service) {
        TestSupport.chooseService(service);
        TestSupport.customer("Ann", PHONE);
        // setup runs create, start and resume, unlike the bare create used to catch the
        // first-start hand-off.
        screen = Robolectric.buildActivity(MapAddressPickUp.class).setup().get();
    }

    private void openAtAddress(String service) {
        open(service);
        waitFor(() -> Order.getInstance().getTemp() != null);
    }

    private GoogleMap map() {
        return TestSupport.map(screen);
    }

    private String text(int id) {
        return TestSupport.text(screen, id);
    }

    private void click(int id) {
        TestSupport.click(screen, id);
    }

    private Intent next() {
        return shadowOf(screen).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screenClass) {
        // Each call consumes the next started intent, so checks must follow the order in which the
        // screen started activities.
        assertEquals(screenClass.getName(), next().getComponent().getClassName());
    }

    private void lastKnownLocation(double lat, double lng) {
        // The fix is registered for the passive provider, which the GPS and my-location taps in
        // the second test are expected to pick up.
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) screen.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location);
    }

    @Test
    public void firstStartGoesToTheServiceListThenTheScreenShowsTheServiceAndDrawer() {
        // No service has been chosen yet, so create alone finishes the screen and starts the
        // service list.
        MapAddressPickUp first = Robolectric.buildActivity(MapAddressPickUp.class).create().get();
        assertTrue(first.isFinishing());
        assertEquals(ActivityTaxiServiceList.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A stored message row and a default card are seeded before the real open; the card is
        // later expected as the service's default.
        ContentValues stored = new ContentValues();
        stored.put(MessagesTable.Columns.MESSAGE, "Hello");
        stored.put(MessagesTable.Columns.TIME, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MessagesTable.CONTENT_URI, stored);
        MapCommands.addCard(server, PHONE, "4111 **** **** 1111", true);
        open("Easy Taxi");

        NavigationView drawer = screen.findViewById(R.id.navigation);
        assertEquals("Ann", ((TextView) drawer.getHeaderView(0).findViewById(R.id.header_name)).getText().toString());
        assertEquals(PHONE, ((TextView) drawer.getHeaderView(0).findViewById(R.id.header_number_phone)).getText().toString());
        Menu menu = drawer.getMenu();
        for (int id : new int[]{R.id.favorites, R.id.item_taxilist, R.id.item_messages, R.id.item_bonus, R.id.item_promo, R.id.item_payment}) {
            assertTrue(screen.getResources().getResourceEntryName(id), menu.findItem(id).isVisible());
        }
        assertEquals("Easy Taxi", text(R.id.company_name));
        assertEquals("Software: Dispatch Example", text(R.id.copyright));
        waitFor(() -> "4111 **** **** 1111".equals(TaxiService.getInstance().getCard_default()));

        // Two dialogs appear at start: index 0 is an AlertDialog whose positive button records
        // privacy agreement, and index 1 shows the welcome text.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        assertEquals("Welcome to Easy Taxi!", ((TextView) dialogs.get(1).findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialogs.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the click before the settings row and the
        // preference are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Agreement must land in both settings row 1 of the database and the activity's
        // preferences.
        assertTrue(new BaseHelper(screen).getSettings(1).getPrivacyPolicyAgree());
        assertTrue(screen.getPreferences().getBoolean("privacy_agreed", false));

        click(R.id.about);
        // About adds a third dialog.
        assertEquals(3, ShadowDialog.getShownDialogs().size());

        int[] items = {R.id.favorites, R.id.item_taxilist, R.id.item_trips, R.id.item_messages, R.id.item_settings,
                R.id.item_bonus, R.id.item_payment, R.id.item_promo};
        Class<?>[] screens = {FavoritesActivity.class, ActivityTaxiServiceList.class, SwitchTripsLists.class, Messages.class,
                ProfileSettings.class, BonusActivity.class, PaymentCards.class, ActivityPromo.class};
        // Items and screens are paired by index, so both arrays must stay in the same order.
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertOpens(screens[i]);
        }
        shadowOf(screen).clickMenuItem(R.id.action_bonus);
        assertOpens(BonusActivity.class);

        // A second screen opened afterwards shows no new dialog, so the shown count stays at 3.
        Robolectric.buildActivity(MapAddressPickUp.class).setup();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void movingTheMapResolvesThePickupAndTheLocationButtonsMoveToTheDevice() {
        openAtAddress("Easy Taxi");
        GoogleMap map = map();
        // Dragging to 46.9641, 31.9791 resolves to Harbour Street 7. Its stored point 46.9640,
        // 31.9790, not the drag target, becomes route point 0.
        map.dragTo(new LatLng(46.9641, 31.9791));
        waitFor(() -> text(R.id.PlaceMapTitlePoint).equals("Harbour Street 7"));
        assertEquals("Mykolaiv", text(R.id.startrcity));
        AddressPush pickup = Order.getInstance().getTemp();
        assertEquals("Harbour Street", pickup.getStreet());
        assertEquals("7", pickup.getHouse());
        assertEquals(pickup, Order.getInstance().getRoad(0));
        assertEquals(new LatLng(46.9640, 31.9790), Order.getInstance().get_route().get(0));

        // A point with no resolved address leaves the generic map-point title on road 0 and hides
        // the city line.
        map.dragTo(new LatLng(47.5, 32.5));
        waitFor(() -> text(R.id.PlaceMapTitlePoint).equals(screen.getString(R.string.map_point)));
        assertEquals(screen.getString(R.string.map_point), Order.getInstance().getRoad(0).getOneStr());
        assertEquals(View.GONE, screen.findViewById(R.id.startrcity).getVisibility());

        // The permission is granted before the GPS tap. The camera moves to the last known fix
        // synchronously, while its address resolves later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lastKnownLocation(46.9812, 32.0061);
        click(R.id.gpsButton);
        assertEquals(new LatLng(46.9812, 32.0061), map.getCameraPosition().target);
        waitFor(() -> text(R.id.PlaceMapTitlePoint).equals("Garden Lane 15"));
        lastKnownLocation(46.9790, 32.0012);
        click(R.id.img_my_loc);
        waitFor(() -> text(R.id.PlaceMapTitlePoint).equals("City Park"));
    }

    @Test
    public void nextOrdersAtOnceAndDetailsAreStoredOnTheTempAddressOnlyOnceThereIsOne() {
        TestSupport.chooseService("Easy Taxi");
        // With the server offline no pickup resolves, so the details button only shows a toast
        // asking for an address.
        server.offline = true;
        screen = Robolectric.buildActivity(MapAddressPickUp.class).setup().get();
        click(R.id.but_add_adress_info2);
        assertEquals(screen.getString(R.string.please_add_address), ShadowToast.getTextOfLatestToast());

        server.offline = false;
        // TestSupport.CITY resolves to Admiral Street 3, which the details dialog later shows as
        // its title.
        map().dragTo(TestSupport.CITY);
        waitFor(() -> Order.getInstance().getTemp() != null);
        // Action starts the order screen at once, and the details dialog still opens afterwards on
        // the same temp address.
        click(R.id.btnAction);
        assertOpens(OrderActivity.class);
        click(R.id.but_add_adress_info2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Admiral Street 3", ((TextView) dialog.findViewById(R.id.title_point)).getText().toString());
        String[] typed = {"2", "3", "45", "Ring twice"};
        int[] fields = {R.id.housing, R.id.entrance, R.id.room, R.id.comments};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) dialog.findViewById(fields[i])).setText(typed[i]);
        }
        dialog.findViewById(R.id.btnContinue).performClick();
        AddressPush pickup = Order.getInstance().getTemp();
        // Housing, entrance and room are stored on the temp address, but the comment is stored on
        // the Order itself.
        assertEquals("2 3 45 Ring twice", pickup.getHousing() + " " + pickup.getEntrance() + " " + pickup.getRoom() + " " + Order.getInstance().getComment());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeWithAFavouriteOrdersThereAndWorkWithoutOneOpensTheFavourites() {
        // Only a home favourite is seeded; with no work favourite, the portfolio button opens the
        // favourites editor instead.
        MapCommands.storeFavorite(server, PHONE, "home", "a6");
        openAtAddress("Easy Taxi");
        // Waits until favourites are cached under favor in preferences and the second drop-off row
        // is hidden.
        waitFor(() -> screen.getPreferences(Activity.MODE_PRIVATE).contains("favor")
                && screen.findViewById(R.id.lin_drop_off2).getVisibility() == View.GONE);

        click(R.id.home);
        // The home favourite becomes route point 1 at Garden Lane 15, and the intent started next
        // carries it in its state extra.
        assertEquals(new LatLng(46.9812, 32.0061), Order.getInstance().get_route().get(1));
        assertEquals("Garden Lane 15", text(R.id.textfinish));
        assertEquals("Mykolaiv", text(R.id.finish_city));
        assertTrue(next().getStringExtra("SET_CURRENT_STATE_OF_ORDER").contains("Garden Lane 15"));

        click(R.id.portfolio);
        assertEquals("goto_edit_work", next().getStringExtra("fromMapPick"));
    }

    @Test
    public void recentDestinationsFillTheButtonsMostFrequentFirst() {
        // p1 is added twice and p2 once. The expected layout puts Airport on adress2 and Railway
        // Station on adress1.
        MapCommands.addDestination(server, PHONE, "p2");
        MapCommands.addDestination(server, PHONE, "p1");
        MapCommands.addDestination(server, PHONE, "p1");
        openAtAddress("Easy Taxi");
        waitFor(() -> text(R.id.adress2).equals("Airport"));
        assertEquals("Railway Station", text(R.id.adress1));

        click(R.id.adress2);
        // Tapping a recent destination sets it as route point 1 and opens the order screen
        // directly.
        assertEquals(new LatLng(46.9403, 31.9203), Order.getInstance().get_route().get(1));
        assertEquals("Airport", text(R.id.textfinish));
        assertOpens(OrderActivity.class);
    }

    @Test
    public void callingTheOperatorAsksForThePhonePermissionAndDials() {
        openAtAddress("Easy Taxi");
        click(R.id.operator);
        // The first tap only requests CALL_PHONE. The call intent is started once the grant result
        // is delivered by hand with PermissionApplication's request code.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.onRequestPermissionsResult(PermissionApplication.REQUEST_CODE, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = next();
        assertEquals(Intent.ACTION_CALL + " tel:+380000000001", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsClearsTheOrderAndLeaves() {
        openAtAddress("Easy Taxi");
        String hint = screen.getString(R.string.back_button_press_for_exit);
        // The first back only shows the exit hint. After 3 s of idling that window has passed, so
        // the second back only rearms it, and the third, inside the window, finishes the screen
        // and clears the route.
        screen.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(Order.getInstance().getRoad().isEmpty());
    }

    @Test
    public void yandexServiceOpensOnItsMapWithItsSettings() {
        open("Old Town Cab");
        // This service opens on the Yandex MapView, and moving its camera resolves the pickup just
        // as dragging the Google map does.
        MapView yandex = screen.findViewById(R.id.mapview);
        yandex.getMap().move(new CameraPosition(new Point(46.9758, 31.9932), 16, 0, 0));
        waitFor(() -> text(R.id.PlaceMapTitlePoint).equals("Admiral Street 3"));
        Menu menu = ((NavigationView) screen.findViewById(R.id.navigation)).getMenu();
        // Menu items shown for Easy Taxi are hidden for this service, and the drop-off row stays
        // visible.
        for (int id : new int[]{R.id.item_messages, R.id.item_bonus, R.id.item_promo, R.id.item_payment}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_drop_off).getVisibility());

        click(R.id.but_add_adress_info2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This service's details dialog keeps only the entrance field.
        assertEquals(View.GONE, dialog.findViewById(R.id.input_layout_housing).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.input_layout_entrance).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.input_layout_room).getVisibility());
    }
}
