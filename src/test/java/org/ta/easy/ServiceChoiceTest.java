/*
 * Robolectric tests of choosing a taxi service. They cover TaxiServices queries against the local
 * test server, the error-then-cache fallback, a chosen service surviving a process restart, and
 * the service list screen showing cached services when the server fails. setUp runs before each
 * test and gives it the same server data and empty app singletons. The record listener turns every
 * callback into a string, so one list shows both the events and their order.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.ta.easy.TestSupport.waitFor;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.queries.api.TaxiServices;
import org.ta.easy.queries.api.utils.ServerFails;

import stub.server.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceChoiceTest {
    private TaxiServer server;

    @Before
    public void setUp() {
        // TestSupport.server starts the server once per JVM, resets its data and calls
        // freshProcess, because Robolectric keeps static singletons between tests.
        server = TestSupport.server();
    }

    @Test
    public void processStartsWithMain() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Main);
    }

    /**
     * Flattens the three callbacks into one list of strings, so a test can assert which events
     * came and in what order, for example "[HTTP_OTHER, cache]".
     */
    private static TaxiServices.OnTaxiServiceTaskListener record(List<String> events) {
        return new TaxiServices.OnTaxiServiceTaskListener() {
            @Override
            public void onSuccess(List<TaxiService> services) {
                for (TaxiService service : services) {
                    // Adds one entry per service, so the list size equals the number of services
                    // received.
                    events.add(service.getName());
                }
            }

            @Override
            public void onError(ServerFails fails) {
                // Records the enum constant's name, such as HTTP_OTHER or SERVER_ERROR.
                events.add(fails.name());
            }

            @Override
            public void onCacheRead() {
                events.add("cache");
            }
        };
    }

    @Test
    public void servicesListedNearestFirstWithinTheirRadius() {
        List<String> near = new ArrayList<>();
        List<String> all = new ArrayList<>();
        // With a position, the test expects only services whose radius covers CITY, nearest first;
        // with null it expects every service, three in all.
        new TaxiServices(TestSupport.CITY, record(near));
        new TaxiServices(null, record(all));
        // Both queries run at once and answer off the main thread, so waitFor idles the main
        // looper until both listeners have fired, failing after ten seconds.
        waitFor(() -> !near.isEmpty() && !all.isEmpty());
        assertEquals("[Easy Taxi, Old Town Cab]", near.toString());
        assertEquals(3, all.size());
    }

    @Test
    public void unreachableServerReportsErrorThenCache() {
        // With the server unreachable, the listener gets onError and then onCacheRead, in that
        // order.
        server.offline = true;
        List<String> events = new ArrayList<>();
        new TaxiServices(null, record(events));
        waitFor(() -> events.size() == 2);
        assertEquals("[HTTP_OTHER, cache]", events.toString());
    }

    @Test
    public void oddListAnswerReportsErrorThenCache() {
        // Neither answer is a service list the app accepts, and each gives SERVER_ERROR, not
        // HTTP_OTHER. A new events list per pass checks each answer on its own.
        for (String odd : new String[]{"<html>", "{}"}) {
            server.answer = odd;
            List<String> events = new ArrayList<>();
            new TaxiServices(null, record(events));
            waitFor(() -> events.size() == 2);
            assertEquals("[SERVER_ERROR, cache]", events.toString());
        }
    }

    @Test
    public void chosenServiceIsLoadedStoredAndRestoredAfterRestart() {
        // chooseService opens the list, clicks the row whose text starts with the name and waits
        // until the activity finishes.
        ActivityTaxiServiceList list = TestSupport.chooseService("Old Town Cab");
        // The same singleton object is checked again after the restart, because freshProcess
        // changes its contents rather than replacing it.
        TaxiService service = TaxiService.getInstance();
        assertEquals(2, service.getId());
        assertEquals(51, service.getApi());
        assertEquals(TaxiServiceSettings.MapType.YANDEX, service.getSettings().getMapType());
        assertEquals(1, service.getTariffsList().size());
        Intent main = shadowOf(list).getNextStartedActivity();
        assertEquals("org.ta.easy.activity.MapAddressPickUp", main.getComponent().getClassName());

        // freshProcess empties the singletons and the server is then offline, so the restored
        // values must come from local storage.
        TestSupport.freshProcess();
        server.offline = true;
        ActivityTaxiServiceList restarted = Robolectric.buildActivity(ActivityTaxiServiceList.class).setup().get();
        assertEquals("Old Town Cab", service.getName());
        assertEquals(51, service.getApi());
        assertEquals(TaxiServiceSettings.MapType.YANDEX, service.getSettings().getMapType());
        assertEquals(1, service.getTariffsList().size());
        assertTrue(restarted.getCurrentInfo().getName().startsWith("Old Town"));
    }

    @Test
    public void failingServerShowsTheCachedServices() {
        // The first list is filled from the server with three services.
        ListView list = Robolectric.buildActivity(ActivityTaxiServiceList.class).setup().get().findViewById(R.id.list);
        waitFor(() -> list.getCount() == 3);
        server.offline = true;
        // The second list, opened with the server offline, still shows three rows from the cache
        // and raises the fail_http_other toast.
        ListView cached = Robolectric.buildActivity(ActivityTaxiServiceList.class).setup().get().findViewById(R.id.list);
        waitFor(() -> cached.getCount() == 3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fail_http_other), ShadowToast.getTextOfLatestToast());
    }
}
