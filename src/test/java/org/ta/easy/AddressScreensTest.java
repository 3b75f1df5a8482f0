/*
 * Robolectric tests of the address screens: the map pick-up screen, autocomplete search, the add
 * and edit screens on the map, and favourites. Before each test a stub TaxiServer is set up with a
 * chosen service and customer. Helpers open the screen most recently started by intent, hand its
 * result back to the screen that started it, read list rows, and type a query. Queries answer
 * asynchronously, so the tests wait on visible state before each tap or assertion instead of
 * assuming when answers arrive.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.ta.easy.TestSupport.click;
import static org.ta.easy.TestSupport.map;
import static org.ta.easy.TestSupport.text;
import static org.ta.easy.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.ta.easy.activity.AddFindNewActivity;
import org.ta.easy.activity.AutoCompleteActivity;
import org.ta.easy.activity.FavAvtocomActivity;
import org.ta.easy.activity.FavoritesActivity;
import org.ta.easy.activity.MapAddressEdit;
import org.ta.easy.activity.MapAddressPickUp;
import org.ta.easy.activity.OrderActivity;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.queries.newgeo.NewGeocode;

import stub.server.MapCommands;
import stub.server.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class AddressScreensTest {
    /**
     * The customer's phone, which is also used to give the server a destination history for this
     * customer.
     */
    private static final String PHONE = "+380501112233";
    /**
     * The text of the last row when a query also offers to add the typed text; each test appends
     * its query to it.
     */
    private static final String NONE = "Nothing found\nAdd as typed: ";
    /**
     * Kept so that a test can read the requests the stub received.
     */
    private TaxiServer server;
    /**
     * Kept so that the last test can run the map through a stop and restart cycle.
     */
    private ActivityController<MapAddressPickUp> controller;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.chooseService("Easy Taxi");
        TestSupport.customer("Ann", PHONE);
    }

    private MapAddressPickUp openMap() {
        controller = Robolectric.buildActivity(MapAddressPickUp.class).setup();
        // Waits until the order holds a temporary copy and the map's private preferences contain
        // "favor", which is the point at which loading has finished.
        waitFor(() -> Order.getInstance().getTemp() != null && controller.get().getPreferences(Activity.MODE_PRIVATE).contains("favor"));
        return controller.get();
    }

    /** The screen from started last, built from its intent. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Takes the next started intent, so calling this twice in a row gives two different
        // screens; the class check fails early when the wrong screen was opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the screen's result back to the one that started it. */
    private static Intent back(Activity from, Activity screen) {
        // Waits for the screen to finish, then passes its result code and intent to the caller
        // together with the original intent, so the caller's onActivityResult sees the right
        // request.
        waitFor(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), result);
        return result;
    }

    /** The list's rows, "|" between them. */
    private static String rows(Activity screen) {
        ViewGroup list = screen.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // Each child is read as a TextView, and only the children that are laid out are counted.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return String.join("|", rows);
    }

    /** Types the text and taps the row once the rows are these. */
    private static void pick(Activity search, String text, String rows, int row) {
        ((EditText) search.findViewById(R.id.autoCompleteTextView1)).setText(text);
        // Setting the text starts the search; waiting for an exact match of all the rows fixes
        // their order before a row is tapped by index.
        waitFor(() -> rows(search).equals(rows));
        ((ViewGroup) search.findViewById(R.id.list)).getChildAt(row).performClick();
    }

    private static AutoCompleteActivity search(MapAddressPickUp map) {
        click(map, R.id.search_lin);
        return opened(map, AutoCompleteActivity.class);
    }

    /** The map screen's own screen, once the map has resolved its place. */
    private static <T extends AddFindNewActivity> T mapScreen(Activity from, Class<T> type) {
        T screen = opened(from, type);
        // A non-empty title shows that the map has resolved its place.
        waitFor(() -> !text(screen, R.id.PlaceMapTitlePoint).isEmpty());
        return screen;
    }

    private static void opensOrder(Activity map) {
        assertEquals(OrderActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    private static Set<String> keys(Intent result) {
        // Sorting the keys makes the string stable, for example "[MY_FAV, MY_FAV2]".
        return new TreeSet<>(result.getExtras().keySet());
    }

    private static MapReverseGeocodeV2 place(Intent result, String key) {
        // Results carry places as JSON strings.
        return new Gson().fromJson(result.getStringExtra(key), MapReverseGeocodeV2.class);
    }

    @Test
    public void destinationSearchSetsTheDestinationOrLeadsThroughTheEditors() {
        MapAddressPickUp map = openMap();
        AutoCompleteActivity search = search(map);
        // Row 1 is the second match, Central Avenue 45, and route index 1 is the destination.
        pick(search, "central", "Central Avenue 12\nMykolaiv|Central Avenue 45\nMykolaiv|" + NONE + "central", 1);
        back(map, search);
        assertEquals(new LatLng(46.9689, 32.0139), Order.getInstance().get_route().get(1));
        assertEquals("Central Avenue 45", text(map, R.id.textfinish));
        opensOrder(map);

        // This row opens the search for the pick-up, and the picked place lands at route index 0.
        click(map, R.id.satrtlin);
        AutoCompleteActivity start = opened(map, AutoCompleteActivity.class);
        pick(start, "harbour", "Harbour Street 7\nMykolaiv|" + NONE + "harbour", 0);
        back(map, start);
        assertEquals(new LatLng(46.964, 31.979), Order.getInstance().get_route().get(0));
        AutoCompleteActivity named = search(map);
        // An upper-case query still matches the named place, whose row shows the name above its
        // address.
        pick(named, "STATION", "Railway Station\nStation Square 1, Mykolaiv|" + NONE + "STATION", 0);
        back(map, named);
        assertEquals(new LatLng(46.9531, 32.0637), Order.getInstance().get_route().get(1));
        assertEquals("Railway Station", text(map, R.id.textfinish));
        opensOrder(map);

        AutoCompleteActivity typed = search(map);
        // The only row is the add-as-typed one; choosing it opens the add screen on the map.
        pick(typed, "Lighthouse", NONE + "Lighthouse", 0);
        back(map, typed);
        AddFindNewActivity add = mapScreen(map, AddFindNewActivity.class);
        // After a drag to (46.9641, 31.9791), the destination keeps the typed name but takes
        // (46.964, 31.979), the point of the resolved Harbour Street 7.
        map(add).dragTo(new LatLng(46.9641, 31.9791));
        waitFor(() -> text(add, R.id.PlaceMapTitlePoint).equals("Harbour Street 7"));
        click(add, R.id.butt2);
        back(map, add);
        assertEquals("Lighthouse", text(map, R.id.textfinish));
        assertEquals(new LatLng(46.964, 31.979), Order.getInstance().get_route().get(1));
        // Building the order screen from the map's next intent and placing the order sends
        // create_order, and the street of its second route entry is the typed name.
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        assertEquals("Lighthouse", OrderScreenTest.placed(server, order, "create_order").get("route_details").getAsJsonArray()
                .get(1).getAsJsonObject().get("street").getAsString());

        AutoCompleteActivity onMap = search(map);
        // Choosing on the map opens the edit screen for index 1, the destination, which starts at
        // the last destination, Harbour Street 7.
        click(onMap, R.id.chose_in_map);
        back(map, onMap);
        MapAddressEdit edit = mapScreen(map, MapAddressEdit.class);
        assertEquals(1, edit.getIntent().getIntExtra("index", 0));
        waitFor(() -> text(edit, R.id.PlaceMapTitlePoint).equals("Harbour Street 7"));
        map(edit).dragTo(new LatLng(46.9812, 32.0061));
        waitFor(() -> text(edit, R.id.PlaceMapTitlePoint).equals("Garden Lane 15"));
        click(edit, R.id.butt2);
        back(map, edit);
        assertEquals("Garden Lane 15", text(map, R.id.textfinish));
        assertEquals(new LatLng(46.9812, 32.0061), Order.getInstance().get_route().get(1));
        // After the edit, the camera is back on the pick-up point.
        assertEquals(Order.getInstance().get_route().get(0), map(map).getCameraPosition().target);
        opensOrder(map);
    }

    @Test
    public void aTypedAddressGoesIntoTheRouteWithoutCoordinatesOrBackAsAFavouriteAtTheMapPoint() {
        MapAddressPickUp map = openMap();
        // setAutoC_roads(1) is the value under which a typed address opened for request 888
        // becomes the destination.
        TaxiService.getInstance().setAutoC_roads(1);
        map.startActivityForResult(new Intent(map, AddFindNewActivity.class).putExtra("puter", "Lighthouse"), 888);
        AddFindNewActivity add = mapScreen(map, AddFindNewActivity.class);
        assertEquals("Add Lighthouse as a new address", text(add, R.id.product_details_title));
        click(add, R.id.butt1);
        // butt1 returns the whole order as JSON under MapsActivityEditableResult.
        Order order = new Gson().fromJson(back(map, add).getStringExtra("MapsActivityEditableResult"), Order.class);
        assertEquals("Lighthouse", order.getRoad(1).placeConstructor(null));
        // A typed address has no coordinates, so its point is (0, 0).
        assertEquals(new LatLng(0, 0), order.get_route().get(1));
        assertEquals("Lighthouse", text(map, R.id.textfinish));

        // The isfav extra turns the screen into a favourite picker, and butt2 returns a place
        // under NEWADD instead of changing the order.
        map.startActivityForResult(new Intent(map, AddFindNewActivity.class).putExtra("puter", "Pier 4").putExtra("isfav", "favorite"), 888);
        AddFindNewActivity fav = mapScreen(map, AddFindNewActivity.class);
        map(fav).dragTo(new LatLng(46.9812, 32.0061));
        waitFor(() -> text(fav, R.id.PlaceMapTitlePoint).equals("Garden Lane 15"));
        click(fav, R.id.butt2);
        MapReverseGeocodeV2 place = place(back(map, fav), "NEWADD");
        assertEquals("Pier 4 Mykolaiv u2", place.getMain() + " " + place.getSecondary() + " " + place.getPlaceId());
        // The favourite takes the latitude of the dragged point, 46.9812.
        assertEquals(46.9812, place.getGeocode().getCoords().getLat(), 1e-9);
        // The order keeps its two entries, with Lighthouse still the destination.
        assertEquals(2, Order.getInstance().getRoad().size());
        assertEquals("Lighthouse", Order.getInstance().getRoad(1).placeConstructor(null));
    }

    @Test
    public void aTypedPickupLeavesTheDestinationAndAShortRouteOrAResultWithoutExtrasBreakNothing() {
        MapAddressPickUp map = openMap();
        click(map, R.id.search_lin);
        // A RESULT_OK with an empty intent must leave the map working.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // With setAutoC_roads(0), the typed address becomes the pick-up instead of the
        // destination.
        TaxiService.getInstance().setAutoC_roads(0);
        map.startActivityForResult(new Intent(map, AddFindNewActivity.class).putExtra("puter", "Pier 4"), 888);
        AddFindNewActivity start = mapScreen(map, AddFindNewActivity.class);
        click(start, R.id.butt1);
        back(map, start);
        // The pick-up is Pier 4 and the destination is empty, which joins to "Pier 4|".
        assertEquals("Pier 4|", text(map, R.id.textstart) + "|" + text(map, R.id.textfinish));

        TaxiService.getInstance().setAutoC_roads(1);
        map.startActivityForResult(new Intent(map, AddFindNewActivity.class).putExtra("puter", "Pier 5"), 888);
        AddFindNewActivity add = mapScreen(map, AddFindNewActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A blank Location sits at (0, 0), yet the camera ends at (46.9758, 31.9932).
        shadowOf((LocationManager) add.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, new Location(""));
        click(add, R.id.img_my_loc2);
        assertEquals(new LatLng(46.9758, 31.9932), map(add).getCameraPosition().target);
    }

    @Test
    public void favouriteSearchAnswersForHomeWorkAndOtherPlaces() {
        // Gives this customer a destination history on the server.
        MapCommands.addDestination(server, PHONE, "p2");
        TaxiService.getInstance().setAutoC_roads(0);
        // Type 0 is home: the only key in the result is MY_HOME2, and the query "ai" shows the
        // Airport row alone, without an add-as-typed row.
        FavAvtocomActivity home = fav(0);
        pick(home, "ai", "Airport\nAirport Road 9, Mykolaiv", 0);
        waitFor(home::isFinishing);
        assertEquals("[MY_HOME2]", keys(shadowOf(home).getResultIntent()).toString());
        assertEquals("Airport", place(shadowOf(home).getResultIntent(), "MY_HOME2").getMain());

        FavAvtocomActivity work = fav(1);
        // Type 1 is work: row 1, Admiral Street 20, comes back under MY_WORK2 alone.
        pick(work, "admiral", "Admiral Street 3\nMykolaiv|Admiral Street 20\nMykolaiv|" + NONE + "admiral", 1);
        waitFor(work::isFinishing);
        assertEquals("[MY_WORK2]", keys(shadowOf(work).getResultIntent()).toString());
        assertEquals("Admiral Street 20", place(shadowOf(work).getResultIntent(), "MY_WORK2").getMain());

        FavAvtocomActivity park = fav(2);
        pick(park, "park", "City Park\nGarden Lane 2, Mykolaiv|" + NONE + "park", 0);
        waitFor(park::isFinishing);
        Intent result = shadowOf(park).getResultIntent();
        // Type 2 returns two keys: MY_FAV2 is a place without a geocode, and MY_FAV is a
        // NewGeocode whose latitude is 46.979.
        assertEquals("[MY_FAV, MY_FAV2]", keys(result).toString());
        assertEquals(null, place(result, "MY_FAV2").getGeocode());
        assertEquals(46.979, new Gson().fromJson(result.getStringExtra("MY_FAV"), NewGeocode.class).getMapReverseGeocodeV2().getGeocode().getCoords().getLat(), 1e-9);

        FavAvtocomActivity typed = fav(2);
        pick(typed, "Dock 9", NONE + "Dock 9", 0);
        waitFor(typed::isFinishing);
        // A typed address comes back as plain text under AddNewAddressResult.
        assertEquals("Dock 9", shadowOf(typed).getResultIntent().getStringExtra("AddNewAddressResult"));

        FavAvtocomActivity onMap = fav(2);
        click(onMap, R.id.chose_in_map);
        // Choosing on the map finishes with "-1" under EDIT.
        assertEquals("-1", shadowOf(onMap).getResultIntent().getStringExtra("EDIT"));

        // a history answer without its list still shows the (empty) history
        server.overrides.put("get_top_addresses", (s, p) -> null);
        // The list gaining an adapter shows that the history was displayed.
        FavAvtocomActivity noHistory = fav(0);
        waitFor(() -> ((RecyclerView) noHistory.findViewById(R.id.list)).getAdapter() != null);
        // with the history down, a prefilled text is searched at once, and an answer without its list is taken
        server.overrides.put("get_top_addresses", (s, p) -> { throw new IllegalStateException("down"); });
        // The autocomplete answer also carries no list.
        server.overrides.put("map_autocomplete", (s, p) -> null);
        FavAvtocomActivity prefilled = Robolectric.buildActivity(FavAvtocomActivity.class, new Intent().putExtra("puter", "park")).setup().get();
        // The list gaining a layout manager shows that the search answer was taken.
        waitFor(() -> ((RecyclerView) prefilled.findViewById(R.id.list)).getLayoutManager() != null);
    }

    private static FavAvtocomActivity fav(int type) {
        // The type extra selects home (0), work (1) or other (2).
        return Robolectric.buildActivity(FavAvtocomActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    @Test
    public void favouritesAreAddedChangedAndRemovedAndTheMapButtonsUseThem() {
        TaxiService.getInstance().setAutoC_roads(0);
        MapAddressPickUp map = openMap();
        // From the map, the home button leads to the favourites screen, which opens the home
        // search directly while no home is set.
        click(map, R.id.home);
        FavoritesActivity favourites = opened(map, FavoritesActivity.class);
        FavAvtocomActivity home = opened(favourites, FavAvtocomActivity.class);
        pick(home, "garden", "Garden Lane 15\nMykolaiv|City Park\nGarden Lane 2, Mykolaiv|" + NONE + "garden", 0);
        back(favourites, home);
        waitFor(() -> rows(favourites).equals("Home: Garden Lane 15"));

        click(favourites, R.id.fav_work);
        FavAvtocomActivity work = opened(favourites, FavAvtocomActivity.class);
        pick(work, "Dock 9", NONE + "Dock 9", 0);
        back(favourites, work);
        // A typed work address goes through the add screen on the map before it is saved.
        AddFindNewActivity add = mapScreen(favourites, AddFindNewActivity.class);
        click(add, R.id.butt2);
        back(favourites, add);
        waitFor(() -> rows(favourites).equals("Home: Garden Lane 15|Work: Dock 9"));

        click(favourites, R.id.fav_other);
        FavAvtocomActivity other = opened(favourites, FavAvtocomActivity.class);
        click(other, R.id.chose_in_map);
        back(favourites, other);
        // Without a drag, the edit screen's point resolves to Admiral Street 3.
        MapAddressEdit edit = mapScreen(favourites, MapAddressEdit.class);
        click(edit, R.id.butt2);
        back(favourites, edit);
        waitFor(() -> rows(favourites).equals("Home: Garden Lane 15|Work: Dock 9|Other: Admiral Street 3"));

        // Changing home to Harbour Street 7 moves its row to the end of the list.
        choose(favourites, 0, 0);
        FavAvtocomActivity change = opened(favourites, FavAvtocomActivity.class);
        pick(change, "harbour", "Harbour Street 7\nMykolaiv|" + NONE + "harbour", 0);
        back(favourites, change);
        waitFor(() -> rows(favourites).equals("Work: Dock 9|Other: Admiral Street 3|Home: Harbour Street 7"));
        // Removing row 1 drops the Other favourite.
        choose(favourites, 1, 1);
        waitFor(() -> rows(favourites).equals("Work: Dock 9|Home: Harbour Street 7"));

        // After the map is stopped and restarted, its home button uses the changed home: the
        // destination becomes the Harbour Street 7 point, not the dragged Garden Lane 15.
        controller.pause().stop().restart().start().resume();
        map(map).dragTo(new LatLng(46.9812, 32.0061));
        waitFor(() -> text(map, R.id.PlaceMapTitlePoint).equals("Garden Lane 15"));
        click(map, R.id.home);
        assertEquals(new LatLng(46.964, 31.979), Order.getInstance().get_route().get(1));
        opensOrder(map);
        // The portfolio button puts the work favourite, Dock 9, into the destination.
        click(map, R.id.portfolio);
        assertEquals("Dock 9", text(map, R.id.textfinish));
    }

    /** Taps the favourite's row, then the dialog's item (0 change, 1 remove). */
    private static void choose(FavoritesActivity favourites, int row, int item) {
        ((AdapterView<?>) favourites.findViewById(R.id.list)).performItemClick(null, row, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }
}
