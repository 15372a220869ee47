/*
 * Converts dp to whole pixels by screen density, rounding half up: 3 dp at density 1.5 is 4.5 px,
 * which becomes 5.
 */
package com.lanvonix.gphone.student.util;

import android.content.Context;

public class ScreenUtils {
    public static int dpToPxInt(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
