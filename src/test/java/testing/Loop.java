/*
 * Calls idle() on the main looper, then tests the condition, sleeping 20 ms between tries so
 * threads doing background work can post their results; after 20000 ms it throws an
 * AssertionError.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while work that answers from other threads (loaders, Volley) finishes. */
public final class Loop {

    private Loop() {
    }

    /** Idles the main looper until the condition holds; fails after twenty seconds. */
    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling; the deadline still ends the loop.
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("condition not reached");
    }
}
