/*
 * Drives CountDownTimerSupport under Robolectric by moving the main looper's clock forward with
 * idleFor, so timer callbacks run on the test thread at known virtual times. A listener built by
 * the timer helper records each callback in calls as text. The tests compare that list against the
 * expected sequences for a complete run, a reset followed by a restart, and a stop.
 */
package com.work.facesdk.core.countdowntimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerSupportTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    private CountDownTimerSupport timer(long millis, long interval) {
        CountDownTimerSupport t = new CountDownTimerSupport(millis, interval);
        t.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long left) {
                // Rounds the remaining milliseconds up to whole seconds. For example, 2999 becomes
                // 3, 2000 becomes (2000+999)/1000 = 2, and 1 becomes 1.
                calls.add("tick" + (left + 999) / 1000);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        return t;
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One shot: a tick each interval, onFinish once, then nothing; reset() + start() counts the whole time again. */
    @Test
    public void countsDownOnceAndResetRestoresTheFullTime() {
        CountDownTimerSupport t = timer(3000, 1000);
        t.start();
        // Ten seconds is well past the 3 s total, so every pending callback runs and any extra one
        // would show in the list.
        advance(10_000);
        assertEquals(List.of("tick3", "tick2", "tick1", "finish"), calls);

        calls.clear();
        t.start();
        // At 1500 ms the ticks at 0 and 1000 ms have fired, so reset cuts the countdown between
        // tick2 and tick1.
        advance(1500);
        t.reset();
        advance(5000);
        assertEquals("reset gives no callback and stops the count", List.of("tick3", "tick2"), calls);
        // After reset the timer reports FINISH, even though onFinish was never called.
        assertEquals(TimerState.FINISH, t.getTimerState());

        calls.clear();
        t.start();
        advance(10_000);
        assertEquals(List.of("tick3", "tick2", "tick1", "finish"), calls);
    }

    /** stop() cancels a running countdown: onCancel, and no onFinish later. */
    @Test
    public void stopCancelsWithoutFinish() {
        CountDownTimerSupport t = timer(3000, 1000);
        t.start();
        // This stops at the same 1500 ms point, so exactly two ticks come before the cancel.
        advance(1500);
        t.stop();
        advance(10_000);
        assertEquals(List.of("tick3", "tick2", "cancel"), calls);
    }
}
