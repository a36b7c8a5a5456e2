/*
 * Polls a condition for up to ten seconds while running the main looper, so tests can wait for
 * answers produced on background threads and delivered to the main thread. Each round idles the
 * looper, checks the condition, then sleeps 20 ms before trying again; on timeout or interrupt the
 * test fails, naming what was awaited.
 */
package com.galratro.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work on other threads (OkHttp, timers) while running the main looper. */
public final class Await {
    private Await() {
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs callbacks already posted to the main looper, such as HTTP answers handed back
            // to the UI thread, before testing the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met on the last round
            // still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing, so code further up can still see the
                // interrupt.
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }
}
