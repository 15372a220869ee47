/*
 * Checks that TranslationAnimManager, set up through its chained setters, moves a view to the
 * given translation and reports to its callback: start first, at least one update, end last. The
 * view is attached to a fully set-up activity. Then 300 ms of main-looper time, three times the
 * duration set to 100, lets the animation run to its end.
 */
package com.lanvonix.gphone.student.util.anim;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranslationAnimManagerTest {
    @Test
    public void movesTheViewAndReportsStartUpdateEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        final List<String> calls = new ArrayList<>();
        TranslationAnimManager.create(view).setX(100).setY(50).setDuration(100)
                .setAnimCallback(new TranslationAnimManager.onAnimStatusChangedCallback() {
                    public void onAnimStart(View v) { calls.add("start"); }
                    public void onAnimUpdate(View v) { calls.add("update"); }
                    public void onAnimEnd(View v) { calls.add("end"); }
                }).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The view's translation is what moves: setX(100) and setY(50) end as translationX 100 and
        // translationY 50, within 0.01 for float rounding.
        assertEquals(100f, view.getTranslationX(), 0.01f);
        assertEquals(50f, view.getTranslationY(), 0.01f);
        assertEquals("start", calls.get(0));
        assertTrue(calls.contains("update"));
        assertEquals("end", calls.get(calls.size() - 1));
    }
}
