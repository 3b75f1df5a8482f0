/*
 * Drives the order confirmation screen. start fills the view from the order and picks payment and
 * tariff. Every change of tariff or additional options sends a calculate_cost request, and its
 * answer, handled on the UI thread, sets the cost and bonus that showCost and the proposed price
 * rely on. The proposed price lives in mPropose and is also stored on the TaxiService singleton,
 * and placeOrder sends it only while it is on. The tariff is looked up from the service list on
 * each use, so it follows the order's current car type.
 */
package org.ta.easy.orderConfirm;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.OrderActivity;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.PreOrderTime;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.OrderQuery;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncPost;

import java.util.Calendar;
import java.util.List;

import es.dmoral.toasty.Toasty;

/**
 * Works out what the order screen shows from the order, the service's tariffs and settings and
 * the server's cost, and places the order.
 */
public class PresenterOrderConfirm {
    private final FOrderConfirmView mView;
    private final Activity mActivity;
    private final TaxiService mService = TaxiService.getInstance();
    /**
     * Starts off with price 0, so an order placed before any proposal sends 0.
     */
    private OrderActivity.ProposePrice mPropose = new OrderActivity.ProposePrice(0, false);
    /**
     * Cost and bonus from the last successful calculate_cost answer; error or failed answers keep
     * the previous values.
     */
    private double mCost;
    private double mBonus;

    public PresenterOrderConfirm(FOrderConfirmView view, Activity activity) {
        mView = view;
        mActivity = activity;
    }

    private TaxiServiceSettings settings() {
        return mService.getSettings();
    }

    /** The order's tariff by car type, else the service's first; null when the service has none. */
    public TaxiServiceTariffs.Tariff getTariff() {
        List<TaxiServiceTariffs.Tariff> list = mService.getTariffsList();
        for (TaxiServiceTariffs.Tariff t : list) {
            // getCarType never returns null, but the order's car type may be null; then nothing
            // matches and the first tariff is used. For example, car types "a" and "b" with order
            // "b" give the second, and an unknown type gives the first.
            if (t.getCarType().equals(mView.getOrder().getTariffCar())) return t;
        }
        return list.isEmpty() ? null : list.get(0);
    }

    public void start() {
        Order order = mView.getOrder();
        mView.doUpdateAddressList(order.getRoad());
        mView.doInsertCommentToField(order.getComment());
        mView.update_additional_text();
        mView.doInsertPreOrderToField(order.getPreOrderTime());
        mView.doPreOrderFieldVisible(order.getPreOrderTime().isPreOrder() ? View.VISIBLE : View.GONE);
        mView.doCardPaymentNeed(settings().isCardPayEnable());
        // Payment is settled before setTariff, whose calculate starts the cost request.
        setPayment(order.getPaymentType());
        setTariff(getTariff());
    }

    public void setTariff(TaxiServiceTariffs.Tariff tariff) {
        // A null tariff leaves the order's car type and price limits unchanged, but still resets
        // the proposal and recalculates.
        if (tariff != null) {
            mView.getOrder().setTariffCar(tariff.getCarType());
            mView.doProposePriceLimit(tariff.isTaksometr(), tariff.getStartPrice(), tariff.getMinPrice(),
                    tariff.getMaxPrice(), tariff.getPriceStep());
        }
        mView.doFillTariffName(tariff);
        // Each tariff change turns the proposed price off at 0, so a proposal never carries over
        // to another tariff.
        useProposePrice(false);
        calculate();
    }

    public void setAdditional(List<Integer> ids) {
        mView.getOrder().setTariffAdditional(ids);
        mView.update_additional_text();
        calculate();
    }

    public void setPreOrder(boolean on) {
        if (on) {
            Calendar now = Calendar.getInstance();
            // Calendar.MONTH is zero-based, and setPreOrderTime passes its month straight to
            // Calendar.set, so the picker's month is expected in that 0 to 11 form. Turning
            // pre-order on only opens the picker; the flag is set once setPreOrderTime runs.
            mView.doDatePickerShow(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        } else {
            mView.getOrder().getPreOrderTime().setPreOrder(false);
            mView.doPreOrderFieldVisible(View.GONE);
        }
    }

    /** The date from the picker with the time chosen after it. */
    public void setPreOrderTime(int year, int month, int day, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(year, month, day, hour, minute, 0);
        PreOrderTime preOrder = mView.getOrder().getPreOrderTime();
        preOrder.setPreOrder(true);
        preOrder.setTime(time.getTimeInMillis());
        mView.doInsertPreOrderToField(preOrder);
        mView.doPreOrderFieldVisible(View.VISIBLE);
    }

    /** Card only with card payment on and a card saved; without a card the client is sent to add one. */
    public void setPayment(Order.PaymentType type) {
        boolean card = type == Order.PaymentType.PAY_CARD && settings().isCardPayEnable();
        String saved = mService.getCard_default();
        // A saved card of null, "" or "0" counts as none; for example, PAY_CARD with "0" saved
        // becomes CASH and asks for a new card.
        if (card && (saved == null || saved.isEmpty() || saved.equals("0"))) {
            card = false;
            mView.doCallAddNewCard();
        }
        mView.getOrder().setPaymentType(card ? Order.PaymentType.PAY_CARD : Order.PaymentType.CASH);
        // The view receives the enum's name, "PAY_CARD" or "CASH".
        mView.doPayCheckEnabled(mView.getOrder().getPaymentType().name());
        if (card) {
            mView.doCardDefaultSelected();
        } else {
            mView.doHideUsesVisa(true);
        }
    }

    public void setUseBonus(boolean use) {
        // The flag can only be true while the bonus system is on; showCost re-renders without
        // asking the server again.
        mView.getOrder().setUseBonus(use && settings().isUseBonusSystem());
        showCost();
    }

    /** Turns the proposed price on at the cost (or the minimum), within the tariff's limits. */
    public void useProposePrice(boolean use) {
        TaxiServiceTariffs.Tariff t = getTariff();
        boolean allowed = use && t != null && !t.isTaksometr();
        // The starting price is the cost raised to the tariff minimum; for example, cost 250 with
        // minimum 300 starts at 300. Tariffs with isTaksometr true never allow a proposal.
        setProposePrice(allowed ? Math.max(mCost, t.getMinPrice()) : 0, allowed);
    }

    public void changeProposePrice(int steps) {
        TaxiServiceTariffs.Tariff t = getTariff();
        // Each step moves the price by the tariff's price step; for example, 300 with step 10 and
        // steps -2 gives 280, which setProposePrice raises back to a 300 minimum.
        if (mPropose.isUse() && t != null) setProposePrice(mPropose.getPrice() + steps * t.getPriceStep(), true);
    }

    private void setProposePrice(double price, boolean use) {
        TaxiServiceTariffs.Tariff t = getTariff();
        // The price is clamped to the minimum first and then the maximum; callers pass use true
        // only when a tariff exists.
        if (use) price = Math.min(Math.max(price, t.getMinPrice()), t.getMaxPrice());
        mPropose = new OrderActivity.ProposePrice(price, use);
        mService.set_ProposePrice(mPropose);
        mView.setProposePrice(mPropose);
    }

    /** Asks the server for the cost of the route with the tariff and its additional options. */
    public void calculate() {
        Order order = mView.getOrder();
        JSONArray route = new JSONArray();
        try {
            for (AddressPush a : order.getRoad()) {
                // Each route point becomes a {lat, lng} object, kept in route order.
                route.put(new JSONObject().put("lat", a.getLatitude()).put("lng", a.getLongitude()));
            }
        } catch (JSONException ignored) {
        }
        mView.doSwitchVisibilityProgressBar(View.VISIBLE);
        // A null car type is sent as an empty string.
        ApiQuery.current("calculate_cost", "route", route, "tariff", order.getTariffCar() == null ? "" : order.getTariffCar(),
                "tariff_add", new JSONArray(order.getTariffAdditional())).post(new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(final String value) {
                // Both outcomes hop to the UI thread; a failure passes null, which onCost treats
                // as an error answer.
                mActivity.runOnUiThread(() -> onCost(value));
            }

            @Override
            public void onFailure(String value) {
                mActivity.runOnUiThread(() -> onCost(null));
            }
        });
    }

    private void onCost(String value) {
        // The progress bar shown by calculate is hidden on every outcome.
        mView.doSwitchVisibilityProgressBar(View.GONE);
        JSONObject answer = null;
        try {
            answer = value == null ? null : new JSONObject(value).optJSONObject("calculate_cost");
        } catch (JSONException ignored) {
        }
        // Error code 2 gets its own distance message. Any other error, an unparsable body or a
        // missing calculate_cost object shows a zero cost marked as failed.
        if (answer != null && answer.optInt("error") == 2) {
            mView.doCalculationDistanceError();
        } else if (answer == null || answer.has("error")) {
            mView.doInsertCalculateInformation(false, true, 0, mService.getCurrency(), 0, mService.getCurrency());
        } else {
            // Missing cost or bonus fields read 0.
            mCost = answer.optDouble("cost", 0);
            mBonus = answer.optDouble("bonus", 0);
            showCost();
        }
    }

    /** The bonus pays part of the cost, never bringing it under the tariff's minimum. */
    private void showCost() {
        TaxiServiceTariffs.Tariff t = getTariff();
        double min = t == null ? 0 : t.getMinPrice();
        // The usable bonus is capped by how far the cost is above the minimum. For example, cost
        // 500, minimum 300 and bonus 250 give 200; a cost at or below the minimum gives 0.
        double usable = Math.min(mBonus, Math.max(0, mCost - min));
        boolean bonusSystem = settings().isUseBonusSystem();
        mView.doInsertBonusToField(bonusSystem ? 1 : 0, mBonus, usable, min);
        mView.doInsertCalculateInformation(true, false, mCost, mService.getCurrency(),
                bonusSystem && mView.getOrder().isUseBonus() ? usable : 0, mService.getCurrency());
    }

    public void placeOrder(String comment) {
        Order order = mView.getOrder();
        order.setComment(comment);
        mView.doSwitchVisibilityProgressBar(View.VISIBLE);
        // The proposed price is sent only while the proposal is on, otherwise 0.
        new OrderQuery(mActivity, new Options(mService, Customer.getInstance(), order), mPropose.isUse() ? mPropose.getPrice() : 0,
                order, false, new OrderQuery.OnCreateOrderListener() {
            @Override
            public void onSuccess(int orderId) {
                // The server's id is stored on the order before the screen opens it.
                mView.getOrder().setIdOrder(orderId);
                mView.doOrderAction(FOrderConfirmView.OrderAction.OPEN_ORDER);
            }

            @Override
            public void onError(ServerFails fails) {
                fails.getWhichOne(mActivity);
                mView.doOrderAction(FOrderConfirmView.OrderAction.FAIL_ORDER);
            }
        }, mActivity);
    }

    /** The web payment's confirm_order status: 1 paid, anything else unpaid and the order is cancelled. */
    public void onWebPayment(int status) {
        if (status == 1) {
            mView.doOrderAction(FOrderConfirmView.OrderAction.OPEN_ORDER);
        } else {
            new OrderQuery(new Options(mService, Customer.getInstance()), 0, null);
            Toasty.error(mActivity, R.string.order_unpaid, Toast.LENGTH_LONG).show();
            mView.doOrderAction(FOrderConfirmView.OrderAction.FAIL_ORDER);
        }
    }
}
