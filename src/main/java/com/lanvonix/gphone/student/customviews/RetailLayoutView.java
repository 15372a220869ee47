/*
 * A vertical LinearLayout that shows a string as one styled text row for each line the text wraps
 * to. It starts with a single measuring row. setData hands the whole string to that row, which
 * reports its laid-out lines through a callback after layout. The callback then replaces every
 * child with a freshly styled row per line. With more than one line, each row gets this layout's
 * current width so the rows line up; a single line keeps its natural width, but never less than
 * 100dp.
 */
package com.lanvonix.gphone.student.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.util.ScreenUtils;

import java.util.List;

public class RetailLayoutView extends LinearLayout {

    public RetailLayoutView(Context context) {
        this(context, null);
    }

    public RetailLayoutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RetailLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        addView(getTextView());
    }

    public void setData(String content) {
        // setData depends on child 0 being a RetailTextView; after an earlier call the children
        // are per-line rows, and the first of them measures the new content.
        RetailTextView textView = (RetailTextView) getChildAt(0);
        textView.setCallback(new RetailTextView.Callback() {
            @Override
            public void onCallback(List<String> list) {
                removeAllViews();
                for (String s : list) {
                    RetailTextView view = getTextView();
                    // The width is read inside the callback, which runs after layout, so it is
                    // this layout's measured width rather than 0.
                    int width = RetailLayoutView.this.getWidth();
                    if (list.size() > 1) {
                        view.setWidth(width);
                    }
                    view.setData(s);
                    addView(view);
                }
            }
        });
        textView.setData(content);
    }

    private RetailTextView getTextView() {
        RetailTextView textView = new RetailTextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.color_c0c3c1));
        textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.text_lines_color));
        textView.setMinWidth(ScreenUtils.dpToPxInt(getContext(), 100));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setPadding(ScreenUtils.dpToPxInt(getContext(), 10), 0, ScreenUtils.dpToPxInt(getContext(), 20), 0);
        return textView;
    }
}
