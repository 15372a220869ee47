/*
 * Builds a dimmed full-size overlay with a white column docked to the end edge. Each show fills
 * the column with a title and one ClassifyChoice per selected index. show attaches the overlay to
 * the activity's content view when it is detached, and redraws it from scratch after every close,
 * so the rows always mirror the selected list. dismiss detaches it, so a later show adds it again.
 * The context must be an Activity, or the cast in show fails.
 */
package com.lanvonix.gphone.student.questions.classify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvonix.gphone.student.customviews.ClassifyChoice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A drawer over the activity's content with one classify category: its title and the items chosen
 * for it. Closing an item tells the listener, then takes every index with that item's text out of
 * the category's list. Tapping outside the drawer dismisses it.
 */
public class ClassifyDrawerLayout extends FrameLayout {
    private final LinearLayout mDrawer;

    public ClassifyDrawerLayout(Context context) {
        super(context);
        // A translucent black ARGB colour dims the content behind the drawer.
        setBackgroundColor(0x66000000);
        mDrawer = new LinearLayout(context);
        mDrawer.setOrientation(LinearLayout.VERTICAL);
        mDrawer.setBackgroundColor(Color.WHITE);
        // A clickable drawer consumes its own taps, so only taps on the dimmed area reach the
        // overlay's listener and dismiss it.
        mDrawer.setClickable(true);
        addView(mDrawer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(String title, final ArrayList<String> choices, final List<String> selected,
                     final ClassifyChoice.OnClassifyChoiceItemLitener listener) {
        mDrawer.removeAllViews();
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setPadding(16, 16, 16, 16);
        mDrawer.addView(titleView);
        // Each entry of selected is a decimal index into choices; a non-numeric or out-of-range
        // entry throws.
        for (String index : selected) {
            mDrawer.addView(new ClassifyChoice(getContext(), choices.get(Integer.parseInt(index)), new ClassifyChoice.OnClassifyChoiceItemLitener() {
                @Override
                public void onClassifyChoiceItemClick(View parent) {
                    listener.onClassifyChoiceItemClick(parent);
                }

                @Override
                public void onClassifyChoiceItemCloseClick(View parent) {
                    // The caller's listener runs first, while the closed item is still in
                    // selected.
                    listener.onClassifyChoiceItemCloseClick(parent);
                    // Matching is by choice text against the closed view's tag, so every index
                    // with that text is removed, duplicates included. For example, choices [x, y,
                    // x] with selected [0, 1, 2] and a closed x leave [1]. selected must be a list
                    // that allows removal.
                    for (Iterator<String> it = selected.iterator(); it.hasNext(); ) {
                        if (choices.get(Integer.parseInt(it.next())).equals(parent.getTag())) {
                            it.remove();
                        }
                    }
                    // Redraws from the updated list; removeAllViews at the top of show discards
                    // the old rows first.
                    show(title, choices, selected, listener);
                }
            }));
        }
        // The overlay is added only when detached, so repeated shows never attach it twice.
        if (getParent() == null) {
            ((ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content)).addView(this);
        }
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        // Removal from the parent is what lets the next show attach it again, since show adds the
        // overlay only when getParent is null.
        setVisibility(GONE);
        ((ViewGroup) getParent()).removeView(this);
    }
}
