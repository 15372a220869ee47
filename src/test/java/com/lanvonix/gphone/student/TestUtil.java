/*
 * Waits for work finished on other threads by polling a condition while running the main looper's
 * queued tasks.
 */
package com.lanvonix.gphone.student;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestUtil {
    /**
     * Runs the main looper until the condition holds, for answers that come from another thread.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up ten seconds from now, and the loop ends sooner as soon as the condition is
        // true.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the condition once more, so a timeout fails the test instead of returning
        // silently.
        assertTrue(condition.getAsBoolean());
    }
}
