/*
 * A polling helper for tests whose results come back from background threads through the main
 * looper. It has only a static method and cannot be instantiated.
 */
package testutil;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app loads on background threads (AsyncTasks, coroutines on Dispatchers.IO, plain threads) and posts back
 *  to the main looper: idle that looper while waiting for what a test expects. */
public final class Idle {

    private Idle() {}

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void until(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, because the background threads run in
        // real time.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Each pass advances the paused looper's clock by 50 ms, so delayed posts come due.
            // The condition is therefore checked only after at least one idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            // Fails with "timed out waiting" once 20 seconds of real time have passed since the
            // call.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // The short real sleep gives background threads time to post new work before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
