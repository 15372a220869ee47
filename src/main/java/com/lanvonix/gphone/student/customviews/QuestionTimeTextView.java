/*
 * Shows a count of seconds as zero-padded minutes and seconds with no hours field, so 125 shows
 * 02:05 and 3725 shows 62:05.
 */
package com.lanvonix.gphone.student.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The time spent on a paper, as minutes:seconds.
 */
public class QuestionTimeTextView extends TextView {
    public QuestionTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int seconds) {
        setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }
}
