/*
 * The maximum is the number of questions and the progress is the number answered; call setMaxCount
 * first, because ProgressBar clamps progress to the current maximum.
 */
package com.lanvonix.gphone.student.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * How many of a paper's questions are answered, as a bar.
 */
public class QuestionProgressView extends ProgressBar {
    public QuestionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setMaxCount(int maxCount) {
        setMax(maxCount);
    }

    public void updateProgress(int answered) {
        setProgress(answered);
    }
}
