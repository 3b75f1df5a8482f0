package org.ta.easy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.utils.base.BaseHelper;

import stub.server.TaxiServer;

/**
 * What the tests share: the server stand-in, waiting for answers, and a clean process state.
 */
public final class TestSupport {
    /** The city of the stand-in's services. */
    public static final LatLng CITY = new LatLng(46.975, 31.9946);

    private TestSupport() {
    }

    /** Starts the server stand-in once per JVM and gives the test its original data. */
    public static TaxiServer server() {
        TaxiServer server = TaxiServer.start();
        // start() reuses a running server, so the data must be restored explicitly.
        server.reset();
        // Without this, a service chosen in an earlier test would carry over.
        freshProcess();
        return server;
    }

    /** The singletons as a new process has them (Robolectric keeps them between tests). */
    public static void freshProcess() {
        TaxiService service = TaxiService.getInstance();
        service.changeTaxi(new TaxiService());
        service.setApi("0.0.0");
        service.setTariffsList(new TaxiServiceTariffs());
        service.setJson_favorite(null);
        Customer.getInstance().set(new Customer());
        Order.getInstance().cleanAll();
    }

    /** The screen's Google map, once the fragment has handed it over. */
    public static GoogleMap map(FragmentActivity screen) {
        // An array, so that the lambda can assign the map.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Runs the posted onMapReady; without it map[0] would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Runs the main looper until the condition holds; the app's queries answer on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Fails after 10 seconds instead of hanging the run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idle delivers answers posted to the main looper, and the sleep gives the worker
            // threads time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The client's profile for the current service, stored as the profile screen stores it. */
    public static void customer(String name, String phone) {
        Customer customer = new Customer();
        customer.setName(name);
        customer.setPhone(phone);
        // Stored under the current service's id, so a service must be chosen first.
        new BaseHelper(RuntimeEnvironment.getApplication()).saveCustomer(TaxiService.getInstance().getId(), customer);
        Customer.getInstance().set(customer);
    }

    /** Chooses the service in the service list, as a user on a first start does. */
    public static ActivityTaxiServiceList chooseService(String name) {
        ActivityTaxiServiceList activity = Robolectric.buildActivity(ActivityTaxiServiceList.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            // Every item whose label starts with name is clicked, so a prefix shared by two items
            // clicks both.
            if (list.getItemAtPosition(i).toString().startsWith(name)) {
                list.performItemClick(null, i, i);
            }
        }
        // Choosing a service finishes the list.
        waitFor(activity::isFinishing);
        return activity;
    }
}
