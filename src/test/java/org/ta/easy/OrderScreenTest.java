/*
 * Robolectric tests of the order screen. Each test opens the screen for a two-point route passed
 * as Order JSON in the intent, changes the client's choices, places the order against a local
 * TaxiServer, and checks the request parameters, the orders the server stored and the screen
 * started next. open sets the service and customer, fills the Order singleton and waits for the
 * cost; it then drains the queue of started screens, so a later call to opened sees only what the
 * test itself caused. placed clicks order and waits both for the request and for the progress view
 * to be hidden. page and pay end a web payment screen through its JavaScript interface and return
 * its result; PaymentTest reuses these helpers.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.ta.easy.TestSupport.click;
import static org.ta.easy.TestSupport.text;
import static org.ta.easy.TestSupport.waitFor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.activity.Cr_WebActivity;
import org.ta.easy.activity.OrderActivity;
import org.ta.easy.activity.menu.PaymentCards;
import org.ta.easy.activity.menu.SwitchTripsLists;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;

import stub.server.OrderCommands;
import stub.server.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {
    /**
     * The phone used to place orders and also the key OrderCommands.orders uses to find this
     * client's stored orders.
     */
    static final String PHONE = "+380501112233";

    /**
     * Every point is house 12 in Mykolaiv, which gives route lines such as "Central Avenue 12,
     * Mykolaiv".
     */
    static AddressPush point(String street, double lat, double lng) {
        AddressPush a = new AddressPush();
        a.setCity("Mykolaiv");
        a.setStreet(street);
        a.setHouse("12");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** The order screen for a two-point route, as the map screen opens it, once its cost is in. */
    static OrderActivity open(TaxiServer server, String service, String phone, double lat2) {
        TestSupport.chooseService(service);
        TestSupport.customer("Olena", phone);
        Order order = Order.getInstance();
        // lat2 sets only the second point's latitude; the tests use 46.96 for a normal route,
        // 46.972 for a point close to the first one, and 0 for a point with no coordinates.
        order.setRoad(Arrays.asList(point("Central Avenue", 46.9721, 32.0008), point("Soborna", lat2, 31.99)));
        order.setComment("Ring twice");
        // The screen gets the order as Gson JSON under BUNDLE_ORDER, the same way the map screen
        // passes it.
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class,
                new Intent().putExtra(OrderActivity.BUNDLE_ORDER, new Gson().toJson(order))).setup().get();
        // The cost is computed asynchronously, and tests that compare the cost or click order need
        // it to be shown first.
        waitFor(() -> text(activity, R.id.cost).length() > 0);
        // Discards anything the screen started while opening.
        opened(activity);
        return activity;
    }

    /** The screen started last (the queue of started screens is emptied), or null. */
    static String opened(Activity activity) {
        // The first intent popped from the plain queue is the one returned.
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null || shadowOf(activity).getNextStartedActivityForResult() != null) ;
        return last == null ? null : last.getComponent().getClassName();
    }

    /**
     * Clicks an item in the latest AlertDialog's list; if the dialog is still showing, it presses
     * the positive button, so lists that don't close on a click are also confirmed.
     */
    static void chooseItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        if (dialog.isShowing()) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Waits for two things: the request alone could be recorded before the screen has handled the
     * answer, so the test also waits for the progress view to be gone.
     */
    static TaxiServer.Params placed(TaxiServer server, OrderActivity activity, String command) {
        click(activity, R.id.btnOrder);
        waitFor(() -> server.lastRequest(command) != null && activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return server.lastRequest(command);
    }

    @Test
    public void placesTheOrderWithTheClientsChoices() {
        TaxiServer server = TestSupport.server();
        OrderActivity activity = open(server, "Easy Taxi", PHONE, 46.96);
        assertEquals("1. Central Avenue 12, Mykolaiv\n2. Soborna 12, Mykolaiv", text(activity, R.id.route));
        assertEquals("Standard", text(activity, R.id.tariff));
        assertEquals("Ring twice", text(activity, R.id.comment));

        // Item 1 of the tariff list is the comfort tariff, and picking it sends a new
        // calculate_cost for that tariff.
        click(activity, R.id.tariff);
        chooseItem(1);
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("comfort", server.lastRequest("calculate_cost").str("tariff"));
        ((EditText) activity.findViewById(R.id.comment)).setText("Ring the bell");
        click(activity, R.id.preorder);
        // The month in updateDate is zero-based: month 4 with day 6 becomes "2030-05-06" in the
        // advanced field, and 7:08 becomes "07:08:00".
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date dialog's callback run and show the time dialog,
        // which is read next.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 8);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.propose);
        click(activity, R.id.propose_plus);
        // The proposed price is read from the view after one plus click, so the test only checks
        // that the sent value matches what was shown.
        String proposed = text(activity, R.id.propose_price);
        click(activity, R.id.bonus);

        TaxiServer.Params p = placed(server, activity, "create_order");
        assertEquals("comfort", p.str("tariff"));
        assertEquals("Ring the bell", p.str("message"));
        assertEquals("2030-05-06 07:08:00", p.str("advanced"));
        assertEquals(proposed, p.str("propose_price"));
        assertEquals("true", p.str("use_bonuses"));
        // Cash is the default, and it is sent as pay type "0".
        assertEquals("0", p.str("pay_type"));
        assertEquals(2, p.get("route_details").getAsJsonArray().size());
        JsonObject stored = OrderCommands.orders(server, PHONE).get(0);
        // The shown cost must contain the server's stored cost formatted with two decimals in the
        // US locale, e.g. 52.5 becomes "52.50".
        assertTrue(text(activity, R.id.cost).contains(String.format(Locale.US, "%.2f", stored.get("cost").getAsDouble())));
        assertEquals(stored.get("id_order").getAsInt(), activity.getOrder().getIdOrder());
        assertEquals(SwitchTripsLists.class.getName(), opened(activity));
    }

    @Test
    public void aFailedOrderShowsWhy() {
        TaxiServer server = TestSupport.server();
        // An empty phone makes the server refuse the order with an authorisation error.
        OrderActivity activity = open(server, "Easy Taxi", "", 46.96);
        placed(server, activity, "create_order");
        assertEquals(activity.getString(R.string.fail_auth_error), ShadowToast.getTextOfLatestToast());
        // After the failure the latest dialog stays open and the order button is enabled again, so
        // the client can retry.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.btnOrder).isEnabled());

        // With the server offline, the retry shows the generic HTTP error toast, no order is
        // stored for the empty phone, and no screen is started.
        server.offline = true;
        click(activity, R.id.btnOrder);
        waitFor(() -> activity.getString(R.string.fail_http_other).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(OrderCommands.orders(server, "").isEmpty());
        assertEquals(null, opened(activity));
    }

    @Test
    public void olderApiSendsTheGetOrder() {
        TaxiServer server = TestSupport.server();
        // This service uses the older API: the card, bonus and proposed-price controls are hidden,
        // and the order goes out as new_order with form-style keys.
        OrderActivity activity = open(server, "Old Town Cab", PHONE, 46.96);
        assertEquals(View.GONE, activity.findViewById(R.id.pay_card).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bonus).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.propose_box).getVisibility());

        TaxiServer.Params p = placed(server, activity, "new_order");
        // addr[1] is the second route point, so it carries "Soborna" and the lat2 value 46.96.
        assertEquals("Soborna", p.str("addr[1][street]"));
        assertEquals("46.96", p.str("addr[1][lat]"));
        assertEquals("1", p.str("hand_address"));
        assertEquals("standard", p.str("car_type"));
        assertEquals(OrderCommands.orders(server, PHONE).get(0).get("id_order").getAsInt(), activity.getOrder().getIdOrder());
        assertEquals(SwitchTripsLists.class.getName(), opened(activity));
    }

    @Test
    public void anOrderAnswerWithoutStatusIsAFailure() {
        TaxiServer server = TestSupport.server();
        OrderActivity activity = open(server, "Easy Taxi", PHONE, 46.96);
        // Replaces the server's reply with a create_order object that has only error_data and no
        // status; the screen must treat it as a server error and start nothing.
        server.answer = "{\"create_order\":{\"error_data\":\"No free cars\"}}";
        click(activity, R.id.btnOrder);
        waitFor(() -> activity.getString(R.string.fail_server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, opened(activity));
    }

    @Test
    @Config(qualifiers = "de")
    public void proposedPriceIsSentWithADecimalPoint() {
        TaxiServer server = TestSupport.server();
        // Runs once per API: the API set on the first service entry decides whether the order goes
        // out as create_order (0.5.4) or new_order (0.5.1); both must send the shown price with a
        // point, e.g. "40,00" is sent as "40.00".
        for (String api : new String[]{"0.5.4", "0.5.1"}) {
            server.data().getAsJsonArray("services").get(0).getAsJsonObject().addProperty("api", api);
            OrderActivity activity = open(server, "Easy Taxi", PHONE, 46.96);
            click(activity, R.id.propose);
            String shown = text(activity, R.id.propose_price);
            TaxiServer.Params p = placed(server, activity, api.equals("0.5.4") ? "create_order" : "new_order");
            assertEquals(shown.replace(',', '.'), p.str("propose_price"));
        }
    }

    /** The web page's closeActivity, as its script calls it; returns the page's result. */
    static Intent pay(Intent intent) throws Exception {
        return page(Cr_WebActivity.class, intent);
    }

    static Intent page(Class<? extends Activity> screen, Intent intent) throws Exception {
        Activity web = Robolectric.buildActivity(screen, intent).setup().get();
        // The page's object is looked up by the name the web screen registered on its WebView.
        Object page = shadowOf((WebView) web.findViewById(R.id.wfp)).getJavascriptInterface("TaxiAdminWFP");
        Method close = page.getClass().getMethod("closeActivity");
        // setAccessible lets the reflective call go through even when the interface object's class
        // is not public.
        close.setAccessible(true);
        close.invoke(page);
        // Waits for the screen to finish, then returns the result intent it set, which callers
        // feed back through receiveResult.
        waitFor(web::isFinishing);
        return shadowOf(web).getResultIntent();
    }

    @Test
    public void cardOrderIsPaidOnTheWebBeforeTheTripsOpen() throws Exception {
        TaxiServer server = TestSupport.server();
        // With a default card stored, choosing card payment shows that card's number.
        TaxiService.getInstance().setCard_default("4111 **** **** 1111");
        OrderActivity activity = open(server, "Easy Taxi", PHONE, 46.96);
        click(activity, R.id.pay_card);
        assertEquals("4111 **** **** 1111", text(activity, R.id.card));
        click(activity, R.id.btnOrder);
        // A card order starts the web payment screen for a result before the trips open, and its
        // pay type is "2".
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("2", server.lastRequest("create_order").str("pay_type"));

        ShadowActivity.IntentForResult web = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Cr_WebActivity.REQUEST_CODE_OK, web.requestCode);
        String id = OrderCommands.orders(server, PHONE).get(0).get("id_order").getAsString();
        assertEquals(id, web.intent.getStringExtra("idOrder"));
        // The payment page URL is built from the server address and the new order's id.
        assertEquals("http://127.0.0.1/pay/page?order=" + id, web.intent.getStringExtra("url"));

        // The first payment ends before the server marks the order paid: the screen sends
        // confirm_order with id_payment "p" plus the order id, shows the unpaid toast, stays open,
        // and the server order ends up cancelled.
        shadowOf(activity).receiveResult(web.intent, Activity.RESULT_OK, pay(web.intent));
        assertEquals(id, server.lastRequest("confirm_order").str("id_order"));
        assertEquals("p" + id, server.lastRequest("confirm_order").str("id_payment"));
        assertEquals(activity.getString(R.string.order_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        waitFor(() -> OrderCommands.orders(server, PHONE).get(0).get("status").getAsString().equals("cancelled"));

        // The second attempt creates a new order; it is marked paid before the web result arrives,
        // so the trips screen opens and the second stored order (index 1) is active.
        click(activity, R.id.btnOrder);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        web = shadowOf(activity).getNextStartedActivityForResult();
        OrderCommands.markPaid(server, PHONE, web.intent.getStringExtra("idOrder"));
        shadowOf(activity).receiveResult(web.intent, Activity.RESULT_OK, pay(web.intent));
        assertEquals(SwitchTripsLists.class.getName(), opened(activity));
        assertEquals("active", OrderCommands.orders(server, PHONE).get(1).get("status").getAsString());
    }

    @Test
    public void anOddConfirmAnswerLeavesTheOrderUnpaid() throws Exception {
        TaxiServer server = TestSupport.server();
        TestSupport.chooseService("Easy Taxi");
        // Opens the payment page on its own, with an intent that carries only the extras it reads.
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/pay/page").putExtra("body", "{}").putExtra("idOrder", "1");
        // Both an HTML reply and an empty JSON object to the confirmation must give the result
        // code -1.
        for (String odd : new String[]{"<html>", "{}"}) {
            server.answer = odd;
            assertEquals(-1, pay(intent).getIntExtra(Cr_WebActivity.BUNDLE_RESULT, 0));
        }
    }

    @Test
    public void priceAndPaymentFollowTheTariffAndTheSettings() {
        TaxiServer server = TestSupport.server();
        // A default card of "0" counts as no card: choosing card payment opens the card list, cash
        // stays checked, and the order's payment type remains CASH.
        TaxiService.getInstance().setCard_default("0");
        OrderActivity activity = open(server, "Easy Taxi", PHONE, 46.972);
        click(activity, R.id.propose);
        // The proposed price starts at 40.00 and minus does not go below it; 80 presses of plus
        // end at 400.00.
        assertEquals("40.00", text(activity, R.id.propose_price));
        click(activity, R.id.propose_minus);
        assertEquals("40.00", text(activity, R.id.propose_price));
        for (int i = 0; i < 80; i++) click(activity, R.id.propose_plus);
        assertEquals("400.00", text(activity, R.id.propose_price));

        String cost = text(activity, R.id.cost);
        click(activity, R.id.additional);
        // Item 0 of the extras list is the child seat; picking it recalculates the cost and sends
        // tariff_add as "[3]".
        chooseItem(0);
        waitFor(() -> !text(activity, R.id.cost).equals(cost));
        assertEquals("[3]", server.lastRequest("calculate_cost").str("tariff_add"));
        assertEquals("Child seat", text(activity, R.id.additional));

        click(activity, R.id.pay_card);
        assertEquals(PaymentCards.class.getName(), opened(activity));
        assertTrue(((RadioButton) activity.findViewById(R.id.pay_cash)).isChecked());
        assertEquals(Order.PaymentType.CASH, activity.getOrder().getPaymentType());

        // A second point at latitude 0 has no usable coordinates, and the cost view shows the
        // distance error instead of a price.
        OrderActivity noCoordinates = open(server, "Easy Taxi", PHONE, 0);
        assertEquals(activity.getString(R.string.distance_error), text(noCoordinates, R.id.cost));
    }
}
