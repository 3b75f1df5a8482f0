/*
 * Tests choosing a car from the order screen. The order screen's choose-car button starts
 * ChoiceCar for a result, and the test recreates that activity from a parcelled copy of its
 * intent. It then reads back the Order the activity returns. choose appends cars 14 and 15 to the
 * server's car data first, so the list and the map can be compared against known ids. The result
 * helper reads the result intent and then tears the activity down.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.ta.easy.TestSupport.map;
import static org.ta.easy.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.ta.easy.activity.ChoiceCar;
import org.ta.easy.activity.OrderActivity;
import org.ta.easy.instances.Driver;
import org.ta.easy.instances.Order;
import org.ta.easy.view.recycler.RecyclerCarsListAdapter;

import stub.server.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class ChoiceCarTest {

    /** The car screen the order screen opens (its intent parcelled, as between processes), once it lists cars. */
    private static ActivityController<ChoiceCar> choose(TaxiServer server, OrderActivity order) {
        // Appends to the cars TestSupport.server() already holds rather than replacing them, so
        // ids 12 and 11 are present too.
        server.data().getAsJsonArray("cars").addAll(JsonParser.parseString("[{\"id\":14,\"name\":\"Taras\",\"lat\":46.975,"
                + "\"lng\":32.02},{\"id\":15,\"name\":\"Oksana\",\"lat\":46.98,\"lng\":32.03}]").getAsJsonArray());
        order.findViewById(R.id.choose_car).performClick();
        // The request must carry ChoiceCar's own request code, or the order screen's result
        // handling would not see it as a car choice.
        ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(ChoiceCar.REQUEST_CODE_OK, request.requestCode);
        // The intent is written to a Parcel and read back, so ChoiceCar only gets extras that
        // survive parcelling, as across a real process boundary; setDataPosition(0) rewinds before
        // reading.
        Parcel parcel = Parcel.obtain();
        request.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActivityController<ChoiceCar> controller = Robolectric.buildActivity(ChoiceCar.class, Intent.CREATOR.createFromParcel(parcel)).setup();
        // Cars arrive by polling, so this blocks until the adapter holds at least one.
        waitFor(() -> adapter(controller.get()).getItemCount() > 0);
        return controller;
    }

    private static RecyclerCarsListAdapter adapter(Activity activity) {
        return (RecyclerCarsListAdapter) ((RecyclerView) activity.findViewById(R.id.cars)).getAdapter();
    }

    private static List<Integer> ids(List<Driver> drivers) {
        List<Integer> ids = new ArrayList<>();
        for (Driver d : drivers) ids.add(d.getId());
        return ids;
    }

    /** The car markers, tagged with their drivers. */
    private static List<Driver> cars(ChoiceCar activity) {
        List<Driver> cars = new ArrayList<>();
        // Markers whose tag is not a Driver are skipped, so only car markers are counted.
        for (Marker m : map(activity).getMarkers()) if (m.getTag() instanceof Driver) cars.add((Driver) m.getTag());
        return cars;
    }

    private static Order result(ActivityController<ChoiceCar> controller) {
        // The result set on finish is read first; the controller then runs the rest of the
        // lifecycle so the screen does not keep running after the test.
        Intent data = shadowOf(controller.get()).getResultIntent();
        controller.pause().stop().destroy();
        return data.getParcelableExtra(ChoiceCar.BUNDLE_RESULT);
    }

    @Test
    public void theChosenCarGoesWithTheOrder() {
        TaxiServer server = TestSupport.server();
        OrderActivity order = OrderScreenTest.open(server, "Easy Taxi", OrderScreenTest.PHONE, 46.96);
        ActivityController<ChoiceCar> controller = choose(server, order);
        ChoiceCar activity = controller.get();
        // The adapter lists 12, 11 and 14 in that order, while the map ends with four markers. Car
        // 15 appears only on the map, and the test picks it there.
        assertEquals("[12, 11, 14]", ids(adapter(activity).getData()).toString());
        // Markers are added asynchronously, hence the wait for all four before checking their
        // order.
        waitFor(() -> cars(activity).size() == 4);
        assertEquals("[12, 11, 14, 15]", ids(cars(activity)).toString());
        for (Marker m : map(activity).getMarkers()) {
            if (m.getTag() instanceof Driver && ((Driver) m.getTag()).getId() == 15) map(activity).performMarkerClick(m);
        }
        // Tapping the car's marker opens a confirm dialog, and its continue button finishes
        // ChoiceCar with the chosen car.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnContinue).performClick();
        assertTrue(activity.isFinishing());
        Order chosen = result(controller);
        assertEquals(15, chosen.getIdCar());

        // Until the result is delivered the order screen still has car id 0. receiveResult feeds
        // the chosen Order back, and the placed create_order request must then carry id_car 15.
        assertEquals(0, order.getOrder().getIdCar());
        shadowOf(order).receiveResult(new Intent(order, ChoiceCar.class), Activity.RESULT_OK,
                new Intent().putExtra(ChoiceCar.BUNDLE_RESULT, chosen));
        assertEquals("15", OrderScreenTest.placed(server, order, "create_order").str("id_car"));
    }

    @Test
    public void backKeepsTheOrderAndNoCarsEmptyTheList() {
        TaxiServer server = TestSupport.server();
        OrderActivity order = OrderScreenTest.open(server, "Easy Taxi", OrderScreenTest.PHONE, 46.96);
        ActivityController<ChoiceCar> controller = choose(server, order);
        // Replacing the server's cars with an empty array makes the next poll clear both the list
        // and the markers, so the empty view shows.
        server.data().add("cars", new JsonArray());
        waitFor(() -> adapter(controller.get()).getItemCount() == 0 && cars(controller.get()).isEmpty());
        assertTrue(controller.get().findViewById(R.id.empty_view).isShown());

        // Back still sets a result holding the Order, with no car chosen (id 0).
        controller.get().onBackPressed();
        assertEquals(0, result(controller).getIdCar());
    }

    /** The threads that run the car screen's polling. */
    private static Set<Thread> pollers() {
        // Any thread with a stack frame in a nested or anonymous class of ChoiceCar (name prefixed
        // ChoiceCar$) counts as a poller.
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, stack) -> {
            for (StackTraceElement e : stack) if (e.getClassName().startsWith(ChoiceCar.class.getName() + "$")) threads.add(t);
        });
        return threads;
    }

    @Test
    public void aResumedScreenKeepsItsOnePollingThread() {
        TaxiServer server = TestSupport.server();
        ActivityController<ChoiceCar> controller = choose(server, OrderScreenTest.open(server, "Easy Taxi", OrderScreenTest.PHONE, 46.96));
        Set<Thread> before = pollers();
        // Two pause/resume cycles follow. Afterwards every poller must be one that already existed
        // and at least one must remain, so resuming neither adds a thread nor leaves none running.
        controller.pause().resume().pause().resume();
        Set<Thread> after = pollers();
        assertTrue(!after.isEmpty() && before.containsAll(after));
        controller.pause().stop().destroy();
    }
}
