/*
 * Pays an order through the provider's web page. initPay reports progress, then asks the server to
 * pay with the stored token: a direct success completes, a page answer opens the web activity for
 * REQUEST_CODE, and any failure reports the payment as failed. The calling activity must forward
 * its result to onActivityResult, which decides from the returned result extra. Both paths tell
 * the same listener, the one kept by initPay.
 */
package org.ta.easy.queries.payment.paystack;

import android.app.Activity;
import android.content.Intent;

import org.ta.easy.activity.Cr_WebActivity;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.queries.payment.PayOrder;

/**
 * Paystack's web payment: pay_order with the token gives the page, opened for request 888; the
 * page's result (the server's confirm_order status) tells whether the order was paid.
 */
public class PaystackHelper {
    public interface OnPaystackListener {
        void onComplete();

        void onPaymentFailed();

        void onProgress();
    }

    public static final int REQUEST_CODE = 888;
    private final Activity mActivity;
    private final String mToken;
    /**
     * Set by initPay and null before it, so a result that arrives before any payment started is
     * ignored.
     */
    private OnPaystackListener mListener;

    public PaystackHelper(Activity activity, String token) {
        mActivity = activity;
        mToken = token;
    }

    public void initPay(final int idOrder, OnPaystackListener listener) {
        mListener = listener;
        listener.onProgress();
        new PayOrder(idOrder, mToken, new PayOrder.OnPayListener() {
            @Override
            public void onSuccess(boolean paySuccess) {
                mListener.onComplete();
            }

            @Override
            public void onWeb(String url) {
                // The page is posted a JSON body with the token as id_payment, and the order id
                // goes along as text.
                mActivity.startActivityForResult(new Intent(mActivity, Cr_WebActivity.class)
                        .putExtra("url", url)
                        .putExtra("method", "POST")
                        .putExtra("body", "{\"id_payment\":\"" + mToken + "\"}")
                        .putExtra("idOrder", String.valueOf(idOrder)), REQUEST_CODE);
            }

            @Override
            public void onError(ServerFails fails) {
                mListener.onPaymentFailed();
            }
        });
    }

    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode != REQUEST_CODE || mListener == null) {
            return;
        }
        // Only a result extra of exactly 1 counts as paid, so a missing intent or a missing extra
        // (which reads as 0) is a failure.
        if (data != null && data.getIntExtra(Cr_WebActivity.BUNDLE_RESULT, 0) == 1) {
            mListener.onComplete();
        } else {
            mListener.onPaymentFailed();
        }
    }
}
