/*
 * A row built in code from a label and a close mark. Each is wired to one listener method, which
 * receives this view so it can read the tag or remove the view from its parent.
 */
package com.lanvonix.gphone.student.customviews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One chosen item of a classify category: its text, and a close button that takes it out. The
 * view's tag is the text.
 */
public class ClassifyChoice extends LinearLayout {

    public ClassifyChoice(Context context, String text, final OnClassifyChoiceItemLitener listener) {
        super(context);
        setTag(text);
        // The padding is in pixels, not dp.
        setPadding(16, 8, 16, 8);
        TextView label = new TextView(context);
        label.setText(text);
        addView(label);
        TextView close = new TextView(context);
        close.setText(" ✕");
        addView(close);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClassifyChoiceItemClick(ClassifyChoice.this);
            }
        });
        // The close mark has its own listener, which takes its taps, so tapping it calls only the
        // close method and not the item method.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClassifyChoiceItemCloseClick(ClassifyChoice.this);
            }
        });
    }

    public interface OnClassifyChoiceItemLitener {
        void onClassifyChoiceItemClick(View parent);

        void onClassifyChoiceItemCloseClick(View parent);
    }
}
