/*
 * A TextView that splits its text into the lines it was laid out on. setData sets the text and
 * posts a task, so the split runs later on the view's queue. The task reports a list of line
 * substrings to the registered Callback.
 */
package com.lanvonix.gphone.student.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RetailTextView extends TextView {
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public RetailTextView(Context context) {
        super(context);
    }

    public RetailTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RetailTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(String content) {
        setText(content);
        // The layout is read in a posted task, not right away, because setText only requests a new
        // layout; getLayout can still be null or stale at this point.
        post(new Runnable() {
            @Override
            public void run() {
                Layout layout = getLayout();
                int lineCount = layout.getLineCount();
                String text = layout.getText().toString();
                List<String> strings = new ArrayList<>();

                for (int i = 0; i < lineCount; i++) {
                    int start = layout.getLineStart(i);
                    int end = layout.getLineEnd(i);
                    // Each piece keeps its trailing space or newline; for example, "ab cd" wrapped
                    // after "ab " gives "ab " and "cd".
                    strings.add(text.substring(start, end));
                }

                // With no callback set, the split is computed and discarded.
                if (callback != null) {
                    callback.onCallback(strings);
                }

            }
        });
    }

    public interface Callback {
        void onCallback(List<String> list);
    }
}
