/*
 * Test helpers that act on the screens as a user would: clicking visible text, running posted
 * main-thread work, polling until background work shows a result, and dragging on the game view.
 * click and waitFor both end by idling the main looper, so the app's follow-up posts have run
 * before the caller's next check.
 */
package com.zalbenor.darts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** What a user does on the screens, for the tests that drive them. */
final class User {
    private User() {}

    /** Runs what the app has posted to the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the shown view whose text starts with this, as a finger would. */
    static void click(Activity activity, String text) {
        // The search starts at the window's decor view, so dialogs opened in other windows are not
        // reached.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no shown view reads " + text, view);
        // performClick returns false when the view has no click listener, which fails the test
        // instead of passing silently.
        assertTrue(view.performClick());
        idle();
    }

    private static View find(View view, String text) {
        // A hidden view ends the search down that branch, so text inside a closed panel can never
        // be clicked.
        if (!view.isShown()) {
            return null;
        }
        // Buttons are TextViews, and a prefix match lets labels such as "Play 501" be found as
        // "Play"; the first match in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the app's threads work, keeping the main thread running, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Fifteen seconds of wall-clock time; the sleep below gives the engine's threads real time
        // to run between checks.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        // A last idle runs whatever the app posted when the condition turned true.
        idle();
    }

    /**
     * Drags down on the game view and lets go, at a finger's pace. 75 degrees per view side: the
     * drag raises the dart by 3.87 degrees, which lands it in the bull.
     */
    static void throwAtTheBull(View gameView) throws InterruptedException {
        // Starts at the view's centre.
        float x = gameView.getWidth() / 2f, y = gameView.getHeight() / 2f;
        // The offset scales with the shorter side; for a 1080 by 1920 view it is 3.87 / 75 × 1080,
        // about 55.7 pixels down.
        float dy = 3.87f / 75f * Math.min(gameView.getWidth(), gameView.getHeight());
        long t = SystemClock.uptimeMillis();
        assertTrue(gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
        // The real sleeps match the 300 ms steps in the event times, so the wall clock and the
        // events agree on how long the drag took.
        Thread.sleep(300);
        gameView.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        Thread.sleep(300);
        gameView.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
