/*
 * Tests ManageTimer through a subclass whose check holds while a run counter is below a limit and
 * whose task counts runs and records its thread. The main-looper handler only sets finished when a
 * message reaches it, which the tests take as the timer's end signal. Because the task runs on
 * another thread, the tests drive start, pause, resume and stop and then wait on the shared
 * atomics.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.ta.easy.TestSupport.waitFor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.utils.ManageTimer;

@RunWith(RobolectricTestRunner.class)
public class ManageTimerTest {
    private final AtomicInteger runs = new AtomicInteger();
    private final AtomicBoolean finished = new AtomicBoolean();
    /**
     * Any message counts as the finish; its contents are not checked.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            finished.set(true);
        }
    };
    /**
     * volatile so the test thread sees the thread that the timer's task stored.
     */
    private volatile Thread worker;

    private ManageTimer timer(int limit) {
        return new ManageTimer(handler, 5) {
            @Override
            public boolean checkThis() {
                // With limit 5, doThis runs at counts 0 through 4 and the check fails at 5, so
                // runs ends at exactly 5, as the first test asserts.
                return runs.get() < limit;
            }

            @Override
            public void doThis(Handler handler) {
                worker = Thread.currentThread();
                runs.incrementAndGet();
            }
        };
    }

    @Test
    public void runsWhileCheckHoldsThenPostsItsFinish() {
        timer(5).onStart();
        waitFor(finished::get);
        assertEquals(5, runs.get());
    }

    @Test
    public void pausesResumesAndStops() throws InterruptedException {
        ManageTimer timer = startedThenPaused();
        int paused = runs.get();
        // The sleep would give a still-running loop time to add runs, so an unchanged count shows
        // the pause held.
        Thread.sleep(100);
        assertTrue(timer.isPause());
        assertEquals(paused, runs.get());

        timer.onResume();
        // More than two runs past the paused count shows the loop really restarted.
        waitFor(() -> runs.get() > paused + 2);
        timer.onStop();
        waitFor(finished::get);
        waitFor(() -> !timer.isActive());
        assertFalse(timer.isPause());
    }

    @Test
    public void aFinishedTimerEndsItsThreadAndIgnoresAnotherStart() {
        ManageTimer timer = timer(2);
        timer.onStart();
        waitFor(finished::get);
        // The second onStart meets a timer whose thread has ended, and runs staying at 2 shows it
        // does not run again.
        waitFor(() -> !worker.isAlive());
        timer.onStart();
        assertEquals(2, runs.get());
    }

    @Test
    public void aStopWhilePausedEndsTheTimer() throws InterruptedException {
        startedThenPaused().onStop();
        waitFor(finished::get);
    }

    /** A timer that never runs out, after its first run and a pause. */
    private ManageTimer startedThenPaused() throws InterruptedException {
        // Integer.MAX_VALUE keeps the check true in practice, so only pause or stop end the loop.
        ManageTimer timer = timer(Integer.MAX_VALUE);
        timer.onStart();
        waitFor(() -> runs.get() > 0);
        timer.onPause();
        // Gives a run already in progress time to finish before callers read the count.
        Thread.sleep(50);
        return timer;
    }
}
