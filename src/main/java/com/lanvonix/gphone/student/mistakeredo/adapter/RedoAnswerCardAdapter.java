/*
 * Binds a fixed number of buttons to a question list that may be shorter: position p uses
 * questions[p] when it exists and null otherwise. A click passes that question, possibly null, and
 * the adapter position to the listener, which decides what to load or show.
 */
package com.lanvonix.gphone.student.mistakeredo.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;

import java.util.List;

/**
 * One button per wrong question, numbered 1..count; the questions not loaded yet have no
 * BaseQuestion. Answered ones show in green.
 */
public class RedoAnswerCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<BaseQuestion> mQuestions;
    /**
     * Item count; positions at or past the list size have no question.
     */
    private final int mCount;
    private OnItemClickListener mListener;

    public RedoAnswerCardAdapter(List<BaseQuestion> questions, int count) {
        mQuestions = questions;
        mCount = count;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new Button(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Example: count 12 with 5 loaded questions gives questions to positions 0..4, while 5..11
        // get null and stay grey.
        final BaseQuestion question = position < mQuestions.size() ? mQuestions.get(position) : null;
        Button item = (Button) holder.itemView;
        item.setText(String.valueOf(position + 1));
        item.setBackgroundColor(question != null && question.getHasAnswered() ? Color.rgb(0x4c, 0xaf, 0x50) : Color.LTGRAY);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time, so it follows moves after binding; the
                    // question was captured when the button was bound.
                    mListener.onItemClick(question, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Uses the count rather than the list size, so questions not yet loaded still get a
        // button.
        return mCount;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuestion baseQuestion, int position);
    }
}
