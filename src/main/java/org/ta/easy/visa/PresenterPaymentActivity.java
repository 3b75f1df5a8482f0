package org.ta.easy.visa;

import android.app.Activity;
import android.text.SpannedString;

import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.service.StatusObserver;

/**
 * Fills the payment screen from the order and the server's record of its ride, and runs the
 * checker that waits for the order to be paid.
 */
public class PresenterPaymentActivity implements iPayment.Presenter {
    private final iPayment.ActivityView mView;
    private StatusObserver.ManageTimerWrapper mChecker;

    public PresenterPaymentActivity(iPayment.ActivityView view) {
        mView = view;
    }

    @Override
    public void doUpdateParams(Order order) {
        // The addresses come from the order and show at once. The rest waits for the server.
        mView.addressList(order.getRoad());
        ApiQuery.current("get_order_status", "id_order", String.valueOf(order.getIdOrder())).ask(new ApiQuery.Answer() {
            @Override
            public void onAnswer(Object payload) {
                JSONObject ride = (JSONObject) payload;
                Activity a = mView.getActivity();
                TaxiService service = TaxiService.getInstance();
                // Missing fields do not throw: optString gives "", optInt gives 0, and optDouble
                // gives NaN.
                mView.fillDateTime(ride.optString("date"), ride.optString("time"));
                mView.time(new SpannedString(a.getString(R.string.pay_ride, ride.optInt("ride_min"))),
                        new SpannedString(a.getString(R.string.pay_waiting, ride.optInt("wait_min"))));
                mView.lengthArrival(new SpannedString(a.getString(R.string.pay_distance, ride.optDouble("distance_km"), service.getMeasure(a))));
                mView.totalPrice(new SpannedString(a.getString(R.string.order_cost, ride.optDouble("cost"), service.getCurrency())));
                // The progress dialog is hidden on both the answer and the error.
                mView.hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                ServerFails.SERVER_ERROR.getWhichOne(mView.getActivity());
                mView.hideProgressDialog();
            }
        });
    }

    /** (Re)starts the checker; once it sees the order paid, the screen is told. */
    @Override
    public void doStart(final Order order) {
        // The old checker is stopped first, so two never run for one screen.
        doStopChecker();
        mChecker = new StatusObserver.ManageTimerWrapper(new StatusObserver.ManageTimerHandler(() -> {
            mView.paySuccessNotice();
            mView.showEvaluateDriver(order.getIdOrder());
        }), order.getIdOrder());
        mChecker.onStart();
    }

    @Override
    public void doStopChecker() {
        if (mChecker != null) {
            // mChecker is kept after stop, so a repeated call stops it again.
            mChecker.stop();
        }
    }

    /** Without the provider's drop-in there is nothing to set up: the pay button only waits. */
    @Override
    public void doInitBraintreeFragment(Activity activity, String token) {
    }
}
