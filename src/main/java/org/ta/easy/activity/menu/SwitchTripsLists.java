/*
 * Loads the client's orders for the current service with get_orders each time the screen starts,
 * and shows either the active or the finished ones, chosen with two tab buttons. mOrders holds the
 * whole answer and mFinished the selected tab. mShown holds the orders behind the visible rows in
 * the same order, so show rebuilds it and the adapter from mOrders whenever the tab or the data
 * changes. Tapping an active order asks to cancel it; tapping a finished, unpaid card order opens
 * PaymentActivity for it; other taps do nothing.
 */
package org.ta.easy.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.activity.PaymentActivity;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.OrderQuery;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;

/**
 * The client's orders from the server (get_orders), active or finished, one list at a time. A tap
 * on an active order offers to cancel it; on a finished, unpaid card order it opens the payment.
 */
public class SwitchTripsLists extends BaseActivity {
    /**
     * The pay_type value that unpaid() counts as a card payment.
     */
    private static final int PAY_CARD = 2;
    private final List<JSONObject> mShown = new ArrayList<>();
    /**
     * Starts empty, so the first show from onCreate lists nothing until load answers.
     */
    private JSONArray mOrders = new JSONArray();
    /**
     * Remembers the selected tab so that a reload redraws the same list.
     */
    private boolean mFinished;
    private ArrayAdapter<String> mAdapter;

    @Override
    public int setResourceLayout() {
        return R.layout.activity_trips;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty_view));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(mShown.get(position)));
        findViewById(R.id.tab_active).setOnClickListener(v -> show(false));
        findViewById(R.id.tab_finished).setOnClickListener(v -> show(true));
        show(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart refreshes the list each time the screen comes back into view, for
        // example after returning from the payment screen.
        load();
    }

    private void load() {
        ApiQuery.current("get_orders").ask(new ApiQuery.Answer() {
            @Override
            public void onAnswer(Object payload) {
                mOrders = (JSONArray) payload;
                show(mFinished);
            }

            @Override
            public void onError(String message) {
                ServerFails.SERVER_ERROR.getWhichOne(SwitchTripsLists.this);
            }
        });
    }

    private void show(boolean finished) {
        mFinished = finished;
        // The selected tab's button is disabled and the other one enabled.
        findViewById(R.id.tab_active).setEnabled(finished);
        findViewById(R.id.tab_finished).setEnabled(!finished);
        mShown.clear();
        mAdapter.clear();
        for (int i = 0; i < mOrders.length(); i++) {
            JSONObject o = mOrders.optJSONObject(i);
            // Only the exact statuses "active" and "finished" are shown; an order with any other
            // status appears in neither tab.
            if (o.optString("status").equals(finished ? "finished" : "active")) {
                StringBuilder row = new StringBuilder();
                // Addresses are joined with an arrow, so a route of two points gives "A → B"; an
                // order without a route gives an empty first line.
                for (AddressPush a : road(o)) row.append(row.length() == 0 ? "" : " \u2192 ").append(a.getOneStr());
                // A missing cost makes optDouble return NaN, which is then formatted into the row.
                row.append('\n').append(getString(R.string.order_cost, o.optDouble("cost"), TaxiService.getInstance().getCurrency()));
                if (unpaid(o)) row.append('\n').append(getString(R.string.order_unpaid));
                mShown.add(o);
                mAdapter.add(row.toString());
            }
        }
    }

    private static boolean unpaid(JSONObject o) {
        // Unpaid means finished, pay_type 2, and paid false or missing, since optBoolean defaults
        // to false.
        return o.optString("status").equals("finished") && o.optInt("pay_type") == PAY_CARD && !o.optBoolean("paid");
    }

    private static List<AddressPush> road(JSONObject o) {
        List<AddressPush> road = new ArrayList<>();
        JSONArray route = o.optJSONArray("route");
        // A missing route gives an empty list; missing fields become empty strings or NaN
        // coordinates.
        for (int i = 0; route != null && i < route.length(); i++) {
            JSONObject p = route.optJSONObject(i);
            AddressPush a = new AddressPush();
            a.setCity(p.optString("city"));
            a.setStreet(p.optString("street"));
            // The order's home field fills the address's house.
            a.setHouse(p.optString("home"));
            a.setEntrance(p.optString("entrance"));
            a.setLatitude(p.optDouble("lat"));
            a.setLongitude(p.optDouble("lng"));
            road.add(a);
        }
        return road;
    }

    private void open(final JSONObject o) {
        final int idOrder = o.optInt("id_order");
        if (!mFinished) {
            new AlertDialog.Builder(this).setMessage(R.string.trip_cancel)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (d, w) -> cancel(idOrder)).show();
        } else if (unpaid(o)) {
            // The Order is made by Gson from an empty JSON object, then given the route, the id
            // and the card payment type before being passed on.
            Order order = new Gson().fromJson("{}", Order.class);
            order.setRoad(road(o));
            order.setIdOrder(idOrder);
            order.setPaymentType(Order.PaymentType.PAY_CARD);
            startActivity(new Intent(this, PaymentActivity.class).putExtra(PaymentActivity.BUNDLE_KEY_ORDER, order));
        }
    }

    private void cancel(int idOrder) {
        new OrderQuery(new Options(TaxiService.getInstance(), Customer.getInstance()), idOrder, new OrderQuery.OnCancelOrderListener() {
            @Override
            public void onSuccess() {
                // The list is reloaded whether the cancellation succeeded or failed, so it shows
                // the server's current state either way.
                load();
            }

            @Override
            public void onError(ServerFails fails) {
                fails.getWhichOne(SwitchTripsLists.this);
                load();
            }
        });
    }
}
