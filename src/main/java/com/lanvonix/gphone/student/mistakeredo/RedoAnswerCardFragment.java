/*
 * Shows the redo answer card: a titled card from AnswerCardFragment.card holding a five-column
 * grid of numbered buttons. setData and setOnCardItemSelectListener must be called before the view
 * is created. onCreateView reads mPaper, mTitle, mTotalCount and mListener once and hands them to
 * a new adapter.
 */
package com.lanvonix.gphone.student.mistakeredo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvonix.gphone.student.mistakeredo.adapter.RedoAnswerCardAdapter;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview.AnswerCardFragment;

/**
 * The answer card of a wrong-question redo: the title and a button for each of all the wrong
 * questions, loaded or not. Choosing one tells the listener.
 */
public class RedoAnswerCardFragment extends Fragment {
    private Paper mPaper;
    private String mTitle;
    /**
     * Number of buttons; it can exceed the paper's question count, because only some wrong
     * questions may be loaded.
     */
    private int mTotalCount;
    private RedoAnswerCardAdapter.OnItemClickListener mListener;

    public void setData(Paper paper, String title, int totalCount) {
        mPaper = paper;
        mTitle = title;
        mTotalCount = totalCount;
    }

    public void setOnCardItemSelectListener(RedoAnswerCardAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout card = AnswerCardFragment.card(getContext(), mTitle);
        RecyclerView grid = new RecyclerView(getContext());
        grid.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // The adapter keeps the paper's own question list, not a copy, so questions added to it
        // later appear on the next bind.
        RedoAnswerCardAdapter adapter = new RedoAnswerCardAdapter(mPaper.getQuestions(), mTotalCount);
        // The listener is handed over once; setting another one after the view exists does not
        // reach this adapter.
        adapter.setOnItemClickListener(mListener);
        grid.setAdapter(adapter);
        card.addView(grid);
        return card;
    }
}
