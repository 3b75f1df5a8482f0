package org.ta.easy.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.utils.ManageTimer;
import org.ta.easy.utils.net.OkAsyncPost;

/**
 * Watches whether an order is paid: a timer asks the server (get_order_status) until it is, then
 * its handler tells the screen on the main thread.
 */
public class StatusObserver {
    private static final long WAIT_MS = 1000;

    /** Runs onPaid on the main thread when its timer ended because the order is paid. */
    public static class ManageTimerHandler extends Handler {
        private final Runnable mOnPaid;
        private ManageTimerWrapper mTimer;

        public ManageTimerHandler(Runnable onPaid) {
            super(Looper.getMainLooper());
            mOnPaid = onPaid;
        }

        @Override
        public void handleMessage(Message msg) {
            // A message may still arrive after stop(), so onPaid runs only when paid and not
            // stopped. mTimer must be set by a wrapper first.
            if (mTimer.isPaid() && !mTimer.isStopped()) {
                mOnPaid.run();
            }
        }
    }

    /** Asks every second while the order is not paid and the timer not stopped; its thread then ends. */
    public static class ManageTimerWrapper extends ManageTimer {
        private final int mIdOrder;
        /**
         * mPaid is volatile because it is written on OkHttp's thread and read on the timer's
         * thread and on the main thread.
         */
        private volatile boolean mPaid;
        private boolean mStopped;
        private Looper mLooper;

        public ManageTimerWrapper(ManageTimerHandler handler, int idOrder) {
            super(handler, WAIT_MS);
            handler.mTimer = this;
            mIdOrder = idOrder;
        }

        @Override
        public synchronized boolean checkThis() {
            // The calling thread's looper is kept so that stop() can quit it from another thread.
            mLooper = Looper.myLooper();
            if (mPaid || mStopped) {
                mLooper.quit();
            }
            // True means keep asking.
            return !mPaid && !mStopped;
        }

        @Override
        public void doThis(Handler handler) {
            // post, not ask: the callback runs on OkHttp's thread, with no hop to the main thread.
            ApiQuery.current("get_order_status", "id_order", String.valueOf(mIdOrder)).post(new OkAsyncPost.CustomCallback() {
                @Override
                public void onSucess(String value) {
                    try {
                        // A missing paid reads as false. An unreadable answer or a failure leaves
                        // the last value, and the next tick asks again.
                        mPaid = new JSONObject(value).getJSONObject("get_order_status").optBoolean("paid");
                    } catch (JSONException ignored) {
                    }
                }

                @Override
                public void onFailure(String value) {
                }
            });
        }

        public boolean isPaid() {
            return mPaid;
        }

        public synchronized boolean isStopped() {
            return mStopped;
        }

        /** Stops asking and lets the timer's thread end. */
        public synchronized void stop() {
            mStopped = true;
            onStop();
            // mLooper is null when checkThis has not run yet; checkThis then quits the looper
            // itself.
            if (mLooper != null) {
                mLooper.quit();
            }
        }
    }
}
