/*
 * The spinner is added first and stays centred; content views are inserted beneath it, so toggling
 * its visibility covers the content without rebuilding anything.
 */
package com.lanvonix.gphone.student.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps a screen's content and shows a loading indicator above it while asked to.
 */
public class PublicLoadLayout extends FrameLayout {
    private final ProgressBar mLoadingView;

    public PublicLoadLayout(Context context) {
        super(context);
        mLoadingView = new ProgressBar(context);
        mLoadingView.setVisibility(GONE);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    public void setContentView(int layoutResId) {
        // Inflated with this as the parent but not attached, so the FrameLayout parameters in the
        // XML apply before the view is added beneath the spinner.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
    }

    public void setContentView(View content) {
        // Index 0 keeps the spinner drawn on top; each call adds one more view, and earlier
        // content stays.
        addView(content, 0);
    }

    public void showLoadingView() {
        mLoadingView.setVisibility(VISIBLE);
    }

    public void hiddenLoadingView() {
        mLoadingView.setVisibility(GONE);
    }
}
