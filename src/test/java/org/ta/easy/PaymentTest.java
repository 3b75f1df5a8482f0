/*
 * Robolectric tests of the trips list, payment, rating and card screens against a local
 * TaxiServer, whose orders and cards are seeded through OrderCommands, PaymentCommands and
 * MapCommands. service rebuilds the server with a payment-system number and a driver-rating flag
 * in the first service's settings, and re-chooses the service and customer. order appends an order
 * as the order screen would leave it. pay goes from the finished trips tab to the PaymentActivity
 * of a finished, unpaid card ride. Payment screen controllers are kept in screens and torn down
 * after each test and before each new service, so one test can run several payment systems in
 * turn. The tests check that only the server marking an order paid moves a screen on.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.ta.easy.TestSupport.click;
import static org.ta.easy.TestSupport.text;
import static org.ta.easy.TestSupport.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.activity.EvaluateActivity;
import org.ta.easy.activity.MapAddressPickUp;
import org.ta.easy.activity.PaymentActivity;
import org.ta.easy.activity.menu.PaymentCards;
import org.ta.easy.activity.menu.SwitchTripsLists;
import org.ta.easy.activity.menu.ViewPayCard;
import org.ta.easy.instances.TaxiService;

import stub.server.MapCommands;
import stub.server.OrderCommands;
import stub.server.PaymentCommands;
import stub.server.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    static final String PHONE = "+380501112233";
    /**
     * Controllers of the payment screens built by pay; close drives each through pause, stop and
     * destroy, then empties the list.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private TaxiServer server;

    @After
    public void close() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    /** A fresh server; the client's service 1 chosen with these payment settings. */
    private void service(int paymentSystem, boolean driverRate) {
        // Tears down earlier payment screens before the server they talk to is replaced.
        close();
        server = TestSupport.server();
        JsonObject settings = server.data().getAsJsonArray("services").get(0).getAsJsonObject().getAsJsonObject("settings");
        settings.addProperty("id_payment_sys", paymentSystem);
        settings.addProperty("use_driver_rate", driverRate);
        // chooseService hands back a screen, and opened drains whatever that screen started.
        OrderScreenTest.opened(TestSupport.chooseService("Easy Taxi"));
        TestSupport.customer("Olena", PHONE);
    }

    /** An order of the client as the order screen leaves it on the server; finished if asked. */
    private String order(int payType, boolean finished) {
        List<JsonObject> orders = OrderCommands.orders(server, PHONE);
        // The Gson parser accepts this lenient JSON with single quotes and unquoted keys; cost
        // 52.5 is shown later as "52.50 UAH".
        JsonObject o = JsonParser.parseString("{id_taxi:'1',status:'active',cost:52.5,paid:false,route:["
                + "{city:'Mykolaiv',street:'Central Avenue',home:'12',lat:46.9721,lng:32.0008},"
                + "{city:'Mykolaiv',street:'Soborna',home:'3',lat:46.96,lng:31.99}]}").getAsJsonObject();
        // Ids count up from 1001 by the client's order count, so the first order is "1001" and the
        // second "1002".
        String id = String.valueOf(1001 + orders.size());
        o.addProperty("id_order", id);
        o.addProperty("pay_type", payType);
        orders.add(o);
        // Finishing records date, time, 25 ride minutes, 3 waiting minutes and 7.4 km, which the
        // payment screen shows as "Ride: 25 min", "Waiting: 3 min" and "Distance: 7.4 km".
        if (finished) PaymentCommands.finishRide(server, PHONE, id, "2024-05-06", "07:08", 25, 3, 7.4);
        return id;
    }

    /**
     * Waits until the list holds exactly count rows, since the trips load asynchronously.
     */
    private static ListView trips(SwitchTripsLists activity, int count) {
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getCount() == count);
        return list;
    }

    /** The payment screen of a finished, unpaid card ride, opened from the finished trips, its delay over. */
    private PaymentActivity pay(int paymentSystem, boolean driverRate) {
        service(paymentSystem, driverRate);
        // Pay type 2 is a card ride, and it is finished so that it appears in the finished tab.
        order(2, true);
        SwitchTripsLists trips = Robolectric.buildActivity(SwitchTripsLists.class).setup().get();
        click(trips, R.id.tab_finished);
        trips(trips, 1).performItemClick(null, 0, 0);
        // Builds the payment screen from the intent the trips screen started, so it gets the same
        // extras as in the app.
        ActivityController<PaymentActivity> screen = Robolectric.buildActivity(PaymentActivity.class, next(trips).intent).setup();
        screens.add(screen);
        PaymentActivity activity = screen.get();
        waitFor(() -> text(activity, R.id.pay_taxi).length() > 0);
        // Idles four seconds so the screen's start-up delay is over before the tests click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    /** The screen started next, taken off both of Robolectric's lists (a plain start has request code -1). */
    private static ShadowActivity.IntentForResult next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Discards the plain copy so the start does not stay queued there.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String started(Activity activity) {
        return next(activity).intent.getComponent().getClassName();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void tripsShowTheClientsOrdersAndCancelAnActiveOne() {
        // One active cash order and one finished card order: each tab shows exactly one of them.
        service(3, true);
        String active = order(0, false);
        order(2, true);
        SwitchTripsLists trips = Robolectric.buildActivity(SwitchTripsLists.class).setup().get();
        ListView list = trips(trips, 1);
        // A route joins start and finish with an arrow and adds the cost; in the finished tab the
        // row gets the unpaid line as well.
        String route = "Central Avenue 12, Mykolaiv \u2192 Soborna 3, Mykolaiv\nCost: 52.50 UAH";
        assertEquals(route, list.getItemAtPosition(0));
        click(trips, R.id.tab_finished);
        assertEquals(route + "\n" + trips.getString(R.string.order_unpaid), trips(trips, 1).getItemAtPosition(0));

        click(trips, R.id.tab_active);
        // Tapping the active order asks for confirmation; once confirmed, the list empties and
        // cancel_order carries that order's id.
        list.performItemClick(null, 0, 0);
        confirm();
        trips(trips, 0);
        assertEquals(active, server.lastRequest("cancel_order").str("id_order"));
        assertEquals("cancelled", OrderCommands.orders(server, PHONE).get(0).get("status").getAsString());
    }

    @Test
    public void aFinishedRideStaysUnpaidUntilPaidThenTheDriverIsRated() throws Exception {
        PaymentActivity activity = pay(3, true);
        assertEquals("2024-05-06 07:08", text(activity, R.id.history_date) + " " + text(activity, R.id.history_time));
        assertEquals("Central Avenue 12, Mykolaiv", text(activity, R.id.history_address_start));
        assertEquals("Soborna 3, Mykolaiv", text(activity, R.id.history_address_finish));
        assertEquals("Ride: 25 min", text(activity, R.id.ride_value));
        assertEquals("Waiting: 3 min", text(activity, R.id.waiting_value));
        assertEquals("Distance: 7.4 km", text(activity, R.id.order_lenght));
        assertEquals("Cost: 52.50 UAH", text(activity, R.id.pay_taxi));
        assertTrue(activity.findViewById(R.id.btnAction).isEnabled());

        click(activity, R.id.btnAction);
        ShadowActivity.IntentForResult web = next(activity);
        // Request code 314 opens the web payment page for order 1001.
        assertEquals(314, web.requestCode);
        assertEquals("http://127.0.0.1/pay/page?order=1001", web.intent.getStringExtra("url"));
        shadowOf(activity).receiveResult(web.intent, Activity.RESULT_OK, OrderScreenTest.pay(web.intent));
        // Counts the requests so far and waits for at least two more get_order_status calls: while
        // the order is unpaid the screen keeps asking, starts nothing, and the server order stays
        // unpaid.
        int asked = server.requests().size();
        waitFor(() -> server.requests().stream().skip(asked).filter(p -> p.str("command").equals("get_order_status")).count() >= 2);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertFalse(OrderCommands.orders(server, PHONE).get(0).get("paid").getAsBoolean());

        // Once the server marks the order paid, the rating screen opens with the order id as an
        // int extra.
        OrderCommands.markPaid(server, PHONE, "1001");
        Intent evaluate = next(activity).intent;
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals(1001, evaluate.getIntExtra("evaluate_order_id", 0));
    }

    @Test
    public void theRatingIsSentForTheOrderThenTheMapOpens() {
        service(3, true);
        order(2, true);
        EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class,
                new Intent().putExtra("evaluate_order_id", 1001)).setup().get();
        ((RatingBar) activity.findViewById(R.id.rating)).setRating(0);
        click(activity, R.id.btn_send);
        waitFor(() -> "no rating for this order".equals(ShadowToast.getTextOfLatestToast()));
        ((RatingBar) activity.findViewById(R.id.rating)).setRating(4);
        click(activity, R.id.btn_send);
        waitFor(activity::isFinishing);
        assertEquals(4, OrderCommands.orders(server, PHONE).get(0).get("rating").getAsInt());
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapAddressPickUp.class.getName(), map.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, map.getFlags());
    }

    /**
     * Idles one second so the rows are laid out, taps the row at that position, and runs the
     * chosen action of the popup menu it opens.
     */
    private static void menu(RecyclerView list, int position, int item) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void cardsAreMadeDefaultDeletedAndAdded() throws Exception {
        service(3, true);
        // Two cards, the first marked default on the server; the default card known to the client
        // follows.
        MapCommands.addCard(server, PHONE, "4111 **** **** 1111", true);
        MapCommands.addCard(server, PHONE, "5500 **** **** 0004", false);
        PaymentCards activity = Robolectric.buildActivity(PaymentCards.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("4111 **** **** 1111", TaxiService.getInstance().getCard_default());

        menu(list, 1, R.id.menu_default);
        waitFor(() -> "5500 **** **** 0004".equals(TaxiService.getInstance().getCard_default()));
        // Deleting the old default leaves only card "2" on the server, now the default.
        menu(list, 0, R.id.menu_delete);
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[{\"id\":\"2\",\"card_number\":\"5500 **** **** 0004\",\"default\":true}]",
                server.client(PHONE).get("cards").toString());

        // Adding a card opens the card page with request code 7771, and that page's result is
        // "WebPaySuccess".
        click(activity, R.id.btn_Cardadd);
        ShadowActivity.IntentForResult page = next(activity);
        assertEquals(7771, page.requestCode);
        Intent result = OrderScreenTest.page(ViewPayCard.class, page.intent);
        assertEquals("WebPaySuccess", result.getStringExtra("WFPayCardActivityResult"));
        // The server gets the new card before the result is delivered, so the reload the result
        // triggers shows two cards.
        MapCommands.addCard(server, PHONE, "3700 **** **** 0002", false);
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, result);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        menu(list, 1, R.id.menu_default);
        waitFor(() -> "3700 **** **** 0002".equals(TaxiService.getInstance().getCard_default()));

        // While offline, the default action only shows a toast; then both cards are deleted from
        // the last row up, and no default card is left.
        server.offline = true;
        menu(list, 0, R.id.menu_default);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        server.offline = false;
        for (int n = 1; n >= 0; n--) {
            menu(list, n, R.id.menu_delete);
            confirm();
            int left = n;
            waitFor(() -> list.getAdapter().getItemCount() == left);
        }
        assertNull(TaxiService.getInstance().getCard_default());
    }

    @Test
    public void eachPaymentSystemGoesItsWayAndOnlyTheServerSaysPaid() throws Exception {
        // 1: the token is taken and the button waits; paid with driver rating off leads to the map
        PaymentActivity braintree = pay(1, false);
        // Payment system 1 asks for a payment token when the screen opens; with the order unpaid,
        // the button only shows a waiting dialog.
        assertTrue(server.lastRequest("get_payment_token") != null);
        click(braintree, R.id.btnAction);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        OrderCommands.markPaid(server, PHONE, "1001");
        // With driver rating off, a paid order goes straight to the map, and pay_order is never
        // sent.
        assertEquals(MapAddressPickUp.class.getName(), started(braintree));
        assertNull(server.lastRequest("pay_order"));

        // 4: Paystack's web page for 888; its unpaid result is a failed payment
        PaymentActivity paystack = pay(4, true);
        // Clicks repeatedly inside waitFor until the button turns disabled, since earlier clicks
        // may not start the payment yet.
        waitFor(() -> {
            click(paystack, R.id.btnAction);
            return !paystack.findViewById(R.id.btnAction).isEnabled();
        });
        ShadowActivity.IntentForResult web = next(paystack);
        assertEquals(888, web.requestCode);
        // pay_order carries the token the server issued for service 1 and this phone.
        assertEquals("tok-1-" + PHONE, server.lastRequest("pay_order").str("token"));
        shadowOf(paystack).receiveResult(web.intent, Activity.RESULT_OK, OrderScreenTest.pay(web.intent));
        // The web page ends before the order is paid, so the screen reports a failed payment.
        assertEquals(paystack.getString(R.string.payment_false), ShadowToast.getTextOfLatestToast());

        // 2: no stored card: the card page for 777; with a card, pay_order answers unpaid
        PaymentActivity rivhit = pay(2, true);
        click(rivhit, R.id.btnAction);
        ShadowActivity.IntentForResult card = next(rivhit);
        assertEquals(777, card.requestCode);
        // Without a stored card, the card page opens with request code 777; after its result the
        // screen shows a dialog.
        shadowOf(rivhit).receiveResult(card.intent, Activity.RESULT_OK, OrderScreenTest.page(ViewPayCard.class, card.intent));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        MapCommands.addCard(server, PHONE, "4111 **** **** 1111", true);
        click(rivhit, R.id.btnAction);
        // With a card stored, pay_order answers unpaid: the screen shows fail_none, enables the
        // button again and starts nothing.
        waitFor(() -> rivhit.getString(R.string.fail_none).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rivhit.findViewById(R.id.btnAction).isEnabled());
        assertNull(shadowOf(rivhit).peekNextStartedActivityForResult());

        // 5: a paid order goes to the rating; an order the server does not know shows its error
        PaymentActivity server5 = pay(5, true);
        OrderCommands.markPaid(server, PHONE, "1001");
        click(server5, R.id.btnAction);
        assertEquals(EvaluateActivity.class.getName(), started(server5));
        // Clearing the server's orders makes the next attempt get the server's "unknown order"
        // error, which the screen shows as a toast.
        OrderCommands.orders(server, PHONE).clear();
        click(server5, R.id.btnAction);
        waitFor(() -> "unknown order".equals(ShadowToast.getTextOfLatestToast()));
    }
}
