/*
 * Holds the question a page shows and two empty hooks that hosts call and subclasses override, so
 * a page can react to being shown, hidden or covered by the card. The two helpers fill the number
 * and name views when the layout has them.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;

/**
 * The page of one question in a question host. The host tells it when it turns visible or
 * hidden, and when the answer card covers it.
 */
public abstract class ExerciseBaseFragment extends Fragment {
    /**
     * Set through setData, which the adapter calls in getItem before the page is handed to the
     * pager.
     */
    protected BaseQuestion mQuestion;

    public void setData(BaseQuestion question) {
        mQuestion = question;
    }

    /**
     * invokeInResumeOrPause is true when the change comes from the activity's resume or pause, and
     * false when it comes from paging.
     */
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
    }

    public void onAnswerCardVisibleToUser(boolean isVisibleToUser) {
    }

    protected void setQaNumber(View rootView) {
        TextView number = rootView.findViewById(R.id.qa_number);
        // A layout without the view, or a page with no question yet, leaves the text unchanged.
        if (number != null && mQuestion != null) {
            number.setText(mQuestion.getNumber());
        }
    }

    protected void setQaName(View rootView) {
        TextView name = rootView.findViewById(R.id.qa_name);
        if (name != null && mQuestion != null) {
            name.setText(mQuestion.getTemplate());
        }
    }
}
