/*
 * Runs the paper host in answer mode and adds a progress bar. The bar's maximum is the number of
 * answerable questions and its value is the answered count, refreshed whenever updateProgress is
 * called, as answer pages do after saving.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.customviews.QuestionProgressView;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionUtil;

/**
 * Answering a paper: the bottom bar shows how many questions are answered.
 */
public class AnswerQuestionActivity extends QuestionHostActivity {
    private QuestionProgressView mProgressView;

    @Override
    protected QuestionShowType showType() {
        return QuestionShowType.ANSWER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class has already called finish when no paper was found, and the progress setup
        // below would dereference the null paper.
        if (mPaper == null) {
            return;
        }
        mProgressView = findViewById(R.id.progressBar);
        mProgressView.setVisibility(View.VISIBLE);
        // Complex questions count by their children here, as they do in calculateCompleteCount.
        mProgressView.setMaxCount(QuestionUtil.answerable(mPaper.getQuestions()).size());
        updateProgress();
    }

    public void updateProgress() {
        mProgressView.updateProgress(QuestionUtil.calculateCompleteCount(mPaper.getQuestions()));
    }
}
