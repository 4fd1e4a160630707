/*
 * Moves the main looper's clock forward until a condition holds, and finds a TextView by its exact
 * text anywhere under a view.
 */
package com.torvodor.optools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper, its clock moving on, until a condition holds; finds text on screen. */
public final class Wait {
    public static void until(BooleanSupplier condition) {
        // The ten-second limit is wall-clock time, not looper time, so it bounds how long the test
        // really runs.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass moves the looper clock 100 ms so that delayed messages come due, and the
            // short sleep lets other threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    public static View find(View root, String text) {
        // String.valueOf turns a null text into "null", so the compare never throws; the first
        // match in depth-first order wins.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
