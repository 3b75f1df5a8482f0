/*
 * Robolectric tests that drive the side-menu screens (messages, profile, bonus balance and promo
 * codes) against a local TaxiServer and check what each screen shows and what it sends. Before
 * every test, setUp gives a new server, the "Easy Taxi" service and a stored customer. The helpers
 * build a screen, act on it and use waitFor to block until its asynchronous answer shows in a
 * view. Messages are written straight through the content resolver, so the list screen reads them
 * from local storage and not from the server. The profile test calls TestSupport.freshProcess
 * before building the map screen, to check that saved values reach the drawer header and the
 * get_cards request.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.ta.easy.TestSupport.waitFor;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.activity.MapAddressPickUp;
import org.ta.easy.activity.menu.ActivityPromo;
import org.ta.easy.activity.menu.BonusActivity;
import org.ta.easy.activity.menu.Messages;
import org.ta.easy.activity.menu.ProfileSettings;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.utils.base.MessagesTable;

import stub.server.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * Kept per test so assertions can read the requests the screens sent, through lastRequest.
     */
    private TaxiServer server;

    /**
     * Each test starts from these values: the profile test expects "Ann" in the name field, and
     * the promo test switches service and re-creates this same customer.
     */
    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.chooseService("Easy Taxi");
        TestSupport.customer("Ann", "+380501112233");
    }

    /**
     * Inserts one row into MessagesTable through the content resolver; time is in milliseconds
     * since the epoch, the same unit the test passes to new Date.
     */
    private static void message(String title, String text, long time) {
        ContentValues values = new ContentValues();
        values.put(MessagesTable.Columns.TITLE, title);
        values.put(MessagesTable.Columns.MESSAGE, text);
        values.put(MessagesTable.Columns.TIME, time);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MessagesTable.CONTENT_URI, values);
    }

    @Test
    public void messagesListsStoredNewestFirst() {
        // The older row goes in first, so the newest-first order the test expects is the reverse
        // of insertion order.
        message("Old", "First ride", 1000L);
        message("News", "Cheaper nights", 1700000000000L);
        ListView list = Robolectric.buildActivity(Messages.class).setup().get().findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // The expected time uses the same short date-time format in the default locale, so the
        // check holds under any locale; only the first item is compared in full, and the second
        // only by its prefix.
        String time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(1700000000000L));
        assertEquals("News\nCheaper nights\n" + time, list.getItemAtPosition(0));
        assertTrue(list.getItemAtPosition(1).toString().startsWith("Old\nFirst ride\n"));
    }

    /**
     * Builds a new BonusActivity on every call and waits for non-empty text, because the balance
     * arrives asynchronously; it returns whatever is shown, the no-bonus message included.
     */
    private static String bonusText() {
        TextView text = Robolectric.buildActivity(BonusActivity.class).setup().get().findViewById(R.id.bonus);
        waitFor(() -> text.getText().length() > 0);
        return text.getText().toString();
    }

    @Test
    public void profileIsStoredAndUsedAfterRestart() {
        Activity profile = Robolectric.buildActivity(ProfileSettings.class).setup().get();
        EditText name = profile.findViewById(R.id.name), phone = profile.findViewById(R.id.phone);
        assertEquals("Ann", name.getText().toString());
        // A phone of a single space must be refused: the field gets an error and the screen does
        // not finish.
        phone.setText(" ");
        profile.findViewById(R.id.save).performClick();
        assertNotNull(phone.getError());
        assertFalse(profile.isFinishing());
        name.setText("Bob");
        phone.setText("+380509998877");
        profile.findViewById(R.id.save).performClick();
        assertTrue(profile.isFinishing());
        // Reads the customer back from the BaseHelper store, keyed by the current service id.
        Customer stored = new BaseHelper(profile).getCustomer(TaxiService.getInstance().getId());
        assertEquals("Bob", stored.getName());
        assertEquals("+380509998877", stored.getPhone());

        // Only the stored profile can fill the drawer after this call, so the header proves the
        // save survived.
        TestSupport.freshProcess();
        NavigationView drawer = Robolectric.buildActivity(MapAddressPickUp.class).setup().get().findViewById(R.id.navigation);
        assertEquals("Bob", ((TextView) drawer.getHeaderView(0).findViewById(R.id.header_name)).getText().toString());
        assertEquals("+380509998877", ((TextView) drawer.getHeaderView(0).findViewById(R.id.header_number_phone)).getText().toString());
        // get_cards is sent asynchronously by the map screen, so wait for it before checking that
        // it carries the new phone.
        waitFor(() -> server.lastRequest("get_cards") != null);
        assertEquals("+380509998877", server.lastRequest("get_cards").str("phone"));
    }

    /**
     * Types the code, presses send and waits until the answer view has text, then returns that
     * text.
     */
    private static String promo(String code) {
        Activity activity = Robolectric.buildActivity(ActivityPromo.class).setup().get();
        ((EditText) activity.findViewById(R.id.promo_code)).setText(code);
        activity.findViewById(R.id.send).performClick();
        TextView answer = activity.findViewById(R.id.answer);
        waitFor(() -> answer.getText().length() > 0);
        return answer.getText().toString();
    }

    @Test
    public void promoCodeRaisesBonusOnce() {
        // Sequence: balance 0.00, the code adds 10.00, balance 10.00, the same code is refused a
        // second time, an unknown code is refused, and the balance stays 10.00.
        assertEquals("Bonus balance: 0.00 UAH", bonusText());
        assertEquals("Code accepted: +10.00 bonus, balance 10.00", promo("WELCOME10"));
        assertEquals("Bonus balance: 10.00 UAH", bonusText());
        assertTrue(promo("WELCOME10").startsWith("Code refused"));
        assertTrue(promo("NOPE").startsWith("Code refused"));
        assertEquals("Bonus balance: 10.00 UAH", bonusText());

        // After switching to another service, the balance is 0.00 again and the same code is
        // accepted again, so bonuses and used codes are kept per service.
        TestSupport.chooseService("Far Away Taxi");
        TestSupport.customer("Ann", "+380501112233");
        assertEquals("Bonus balance: 0.00 UAH", bonusText());
        assertEquals("Code accepted: +10.00 bonus, balance 10.00", promo("WELCOME10"));
    }

    @Test
    public void bonusOffAsksNothing() {
        // With this service the screen shows the no-bonus message and never sends get_bonus.
        TestSupport.chooseService("Old Town Cab");
        assertEquals("This service has no bonus system", bonusText());
        assertNull(server.lastRequest("get_bonus"));
    }
}
