/*
 * Checks UrlDrawable's spin against Robolectric's paused main-looper clock. The level reads 600
 * once 150 ms have passed after setAnimStart. setAnimClear drops it to 0, and it stays there.
 */
package com.lanvonix.gphone.student.util;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrlDrawableTest {
    @Test
    public void spinsWhileStartedAndResetsOnClear() {
        UrlDrawable drawable = new UrlDrawable(new TextView(RuntimeEnvironment.getApplication()));
        drawable.setAnimStart();
        // idleFor advances the clock and runs only the tasks due within those 150 ms, so the level
        // read is the one reached at that moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(600, drawable.getRxtLevel());

        drawable.setAnimClear();
        assertEquals(0, drawable.getRxtLevel());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Still 0 after 200 ms more, so clearing also stops later updates rather than resetting
        // the value once.
        assertEquals(0, drawable.getRxtLevel());
    }
}
