/*
 * One dialog is reused across the submit flow. Each show method sets mState and the message, shows
 * either the spinner or the buttons, and then displays the dialog. Every click is passed on with
 * mState, so the listener can tell the first confirmation from a retry.
 */
package com.lanvonix.gphone.student.customviews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionUtil;

import java.util.ArrayList;

/**
 * Asks before an exercise is submitted, shows the submission going on, and offers to try again
 * when it failed. Both buttons tell the listener, with the state the dialog is in; "no" also
 * closes it.
 */
public class AnswerCardSubmitDialog extends Dialog implements View.OnClickListener {
    private final TextView mMessage;
    private final View mLoading;
    private final View mButtons;
    /**
     * The state from the last show call; it goes with every click.
     */
    private SubmitState mState;
    private ArrayList<BaseQuestion> mQuestions;
    private AnswerCardSubmitDialogClickListener mListener;

    public AnswerCardSubmitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_answercard_submit);
        mMessage = findViewById(R.id.message);
        mLoading = findViewById(R.id.loading);
        mButtons = findViewById(R.id.buttons);
        findViewById(R.id.button_yes).setOnClickListener(this);
        findViewById(R.id.button_no).setOnClickListener(this);
    }

    public void setAnswerCardSubmitDialogClickListener(AnswerCardSubmitDialogClickListener listener) {
        mListener = listener;
    }

    /**
     * Must be called before showExerciseConfirmView, which counts the completed questions in this
     * list.
     */
    public void setData(ArrayList<BaseQuestion> questions) {
        mQuestions = questions;
    }

    public void showExerciseConfirmView() {
        // For example, seven complete questions show "You answered 7 questions. Submit the
        // exercise?".
        show(SubmitState.STATE_EXERICSE_CONFIRM, "You answered " + QuestionUtil.calculateCompleteCount(mQuestions) + " questions. Submit the exercise?");
    }

    public void showLoadingView() {
        show(SubmitState.STATE_LOADING, "Submitting…");
    }

    public void showRetryView() {
        show(SubmitState.STATE_RETRY, "The exercise could not be submitted. Try again?");
    }

    private void show(SubmitState state, String message) {
        mState = state;
        mMessage.setText(message);
        mLoading.setVisibility(state == SubmitState.STATE_LOADING ? View.VISIBLE : View.GONE);
        // The loading state hides the buttons, so no click can arrive with STATE_LOADING.
        mButtons.setVisibility(state == SubmitState.STATE_LOADING ? View.GONE : View.VISIBLE);
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_no) {
            // "Yes" leaves the dialog open, so the listener has to move it on, for example to the
            // loading view.
            dismiss();
        }
        // The listener must be set before the dialog is shown; for "no" it is called after the
        // dismiss.
        mListener.onDialogButtonClick(v, mState);
    }

    public enum SubmitState {
        STATE_EXERICSE_CONFIRM, STATE_LOADING, STATE_RETRY
    }

    public interface AnswerCardSubmitDialogClickListener {
        void onDialogButtonClick(View view, SubmitState state);
    }
}
