/*
 * Test helpers. waitFor moves the paused main looper's clock on 100 ms at a time and sleeps 10 ms
 * of real time between steps, so background threads can post their answers. It stops when the
 * condition holds, or fails after 15 s of wall-clock time. findText searches a view tree
 * depth-first for a TextView that shows exactly the given text.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the paused main looper, and its clock, until background work has answered. */
public final class Waits {
    private Waits() { }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before any idling, so one that already holds returns without
        // moving the looper's clock.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first view under root that is a TextView showing text, or null. */
    public static TextView findText(View root, String text) {
        // The match is exact and case-sensitive. A null text throws NullPointerException here.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
