/*
 * Checks that RetailLayoutView, placed 300 pixels wide in an activity, turns text with line breaks
 * into one RetailTextView row per line, each row capped at that width.
 */
package com.lanvonix.gphone.student.customviews;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RetailLayoutViewTest {
    @Test
    public void splitsTextIntoOneRowPerLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RetailLayoutView view = new RetailLayoutView(activity);
        String text = "first line\nsecond line\nthird";
        FrameLayout frame = new FrameLayout(activity);
        // The fixed width of 300 is the value each row's max width is compared against below.
        frame.addView(view, new FrameLayout.LayoutParams(300, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(frame);
        view.setData(text);
        // Idling runs the layout and any posted work, so the rows exist before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, view.getChildCount());
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            RetailTextView row = (RetailTextView) view.getChildAt(i);
            assertEquals(300, row.getMaxWidth());
            joined.append(row.getText());
        }
        // The rows joined with no separator must equal the input, so the two newlines have to be
        // kept inside the rows' text.
        assertEquals(text, joined.toString());
    }
}
