/*
 * The contract between the payment screen for a finished ride and its presenter. The presenter
 * fetches the values and pushes them, already formatted, into the view, and it starts and stops
 * the checker that waits for payment.
 */
package org.ta.easy.visa;

import android.app.Activity;
import android.text.Spanned;

import java.util.List;

import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;

/** The payment screen for a finished ride and its presenter. */
public interface iPayment {
    /**
     * View side; getActivity lets the presenter reach resources and context.
     */
    interface ActivityView {
        void fillDateTime(String date, String time);

        void addressList(List<AddressPush> addressPushes);

        /** Ride time, then waiting time. */
        void time(Spanned... spanned);

        void lengthArrival(Spanned spanned);

        void showProgressDialog();

        void hideProgressDialog();

        void totalPrice(Spanned sTotal);

        void paySuccessNotice();

        /**
         * Receives the id of the order that was paid.
         */
        void showEvaluateDriver(int idOrder);

        Activity getActivity();
    }

    /**
     * Presenter side: doStart starts waiting for payment, and doStopChecker stops that waiting.
     */
    interface Presenter {
        void doUpdateParams(Order order);

        void doStart(Order order);

        void doStopChecker();

        void doInitBraintreeFragment(Activity activity, String token);
    }
}
