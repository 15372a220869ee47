/*
 * Builds the answer card entirely in code: a white titled card holding a five-column grid of
 * buttons, one per answerable question, inside a scroll view. setData and the listener must be set
 * before the view is made, because onCreateView reads mPaper with no check. A tap hands the chosen
 * question to the listener; the host then removes the card and pages to it.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.listener.OnAnswerCardItemSelectListener;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionUtil;


/**
 * The answer card: the paper's title and a button per question, answered ones in green. Choosing
 * one tells the listener.
 */
public class AnswerCardFragment extends Fragment {
    private Paper mPaper;
    private String mTitle;
    private OnAnswerCardItemSelectListener mListener;

    /**
     * Must run before the fragment is added, since nothing here loads the paper itself.
     */
    public void setData(Paper paper, String title) {
        mPaper = paper;
        mTitle = title;
    }

    public void setOnCardItemSelectListener(OnAnswerCardItemSelectListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout card = card(getContext(), mTitle);
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(5);
        // Complex questions give their children, so the buttons follow paper order with one per
        // question the user answers. For example, [A, B(b1, b2)] gives three buttons.
        for (final BaseQuestion question : QuestionUtil.answerable(mPaper.getQuestions())) {
            Button item = new Button(getContext());
            item.setText(question.getNumber());
            // The colour reflects the answered state when the view is made; nothing here refreshes
            // it while the card stays open.
            item.setBackgroundColor(question.getHasAnswered() ? Color.rgb(0x4c, 0xaf, 0x50) : Color.LTGRAY);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing.
                    if (mListener != null) {
                        mListener.onItemSelect(question);
                    }
                }
            });
            grid.addView(item);
        }
        card.addView(grid);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(card);
        return scrollView;
    }

    /**
     * A white card that takes the touches, with the title on top.
     */
    public static LinearLayout card(Context context, String title) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        // A clickable view consumes touches, so taps on empty parts of the card do not fall
        // through to the page beneath it.
        card.setClickable(true);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        card.addView(titleView);
        return card;
    }
}
