/*
 * Runs a repeating job on a worker thread of its own, which is created with the instance and
 * started through onStart. Each round calls checkThis, then doThis with the given Handler, then
 * sleeps mWait milliseconds. onPause, onResume and onStop change flags under mLock, and the worker
 * reads the pause and stop flags only after each sleep. When checkThis returns false or a stop is
 * seen, the worker sends one empty message to the Handler, marks itself finished, interrupts
 * itself and quits its Looper.
 */
package org.ta.easy.utils;

import android.os.Handler;
import android.os.Looper;

public abstract class ManageTimer implements Runnable {
    private final Handler mHandler;
    private long mWait = 20;
    private volatile boolean mPause;
    private volatile boolean mFinish;
    private volatile boolean mStop;
    private final Object mLock = new Object();
    /**
     * This is the only thread the instance ever runs, since init is called just from the
     * constructors. Once it has ended, a new instance is needed to run the job again.
     */
    private Thread mThread;

    protected ManageTimer(Handler handler) {
        mHandler = handler;
        init();
    }

    protected ManageTimer(Handler handler, long wait) {
        mHandler = handler;
        mWait = wait;
        init();
    }

    private void init() {
        mPause = false;
        mFinish = false;
        mStop = false;
        mThread = new Thread(this);
    }

    @Override
    public void run() {
        // Without a Looper prepared on this thread, Looper.myLooper below would return null.
        Looper.prepare();
        while (!mFinish) {
            while (checkThis()) {
                try {
                    doThis(mHandler);
                    Thread.sleep(mWait);
                } catch (InterruptedException e) {
                    // The caught exception cleared the interrupt flag, so this sets it again.
                    // Returning here ends the thread without the final Handler message or the
                    // Looper steps below.
                    mThread.interrupt();
                    return;
                }
                synchronized (mLock) {
                    // A pause takes hold only here, after doThis and the sleep. The loop re-checks
                    // mPause because wait can wake without notify.
                    while (mPause) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // onStop clears mPause and sets mStop, so a waiting thread wakes and leaves
                    // the inner loop here.
                    if (mStop) {
                        break;
                    }
                }
            }
            // Reached when checkThis returns false or after a stop. The Handler gets one empty
            // message as the end signal, and setting mFinish then ends the outer loop.
            mHandler.sendMessage(mHandler.obtainMessage());
            mFinish = true;
        }
        // Interrupts this same thread, which makes isActive report false; the looper is quit, so
        // Looper.loop only delivers what is already posted to it and the thread ends.
        threadStop();
        Looper.myLooper().quitSafely();
        Looper.loop();
    }

    /**
     * A Thread can be started only once, so a repeat start, while it runs or after, does nothing.
     */
    public void onStart() {
        if (mThread.getState() == Thread.State.NEW) {
            mThread.start();
        }
    }

    public boolean isPause() {
        return mPause && !mStop && !mFinish;
    }

    public void onPause() {
        synchronized (mLock) {
            mPause = true;
            mStop = false;
        }
    }

    public void onStop() {
        synchronized (mLock) {
            mPause = false;
            mStop = true;
            mLock.notifyAll();
        }
    }

    public void onResume() {
        synchronized (mLock) {
            mPause = false;
            mStop = false;
            mFinish = false;
            mLock.notifyAll();
        }
    }

    public boolean isActive() {
        return !mThread.isInterrupted() && mThread.isAlive();
    }

    private void threadStop() {
        if (!mThread.isInterrupted() && mThread.isAlive()) {
            mThread.interrupt();
        }
    }

    /**
     * @return true - call doThis()
     */
    abstract public boolean checkThis();

    /**
     * the main Thread code
     */
    abstract public void doThis(Handler handler);
}
