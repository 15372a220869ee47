/*
 * Base for answer-mode pages. saveAnswer stores a question's answer with its cost time, and
 * updateProgress refreshes the host's bar.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.fragment.answerbase;

import com.lanvonix.gphone.student.db.SaveAnswerDBHelper;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.AnswerQuestionActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ExerciseBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of a question being answered.
 */
public abstract class AnswerExerciseBaseFragment extends ExerciseBaseFragment {

    /**
     * Stores the question's answers with the time already spent on it.
     */
    @SuppressWarnings("unchecked")
    public void saveAnswer(BaseQuestion question) {
        // The cost time stored under makeId's key is looked up and passed on as text.
        String time = String.valueOf(SaveAnswerDBHelper.getCosttime(SaveAnswerDBHelper.makeId(question)));
        // getAnswer must hold a List of strings; the ArrayList copy is what gets saved.
        question.saveAnswer(new ArrayList<>((List<String>) question.getAnswer()), time);
    }

    protected void updateProgress() {
        // Under any other host, nothing happens.
        if (getActivity() instanceof AnswerQuestionActivity) {
            ((AnswerQuestionActivity) getActivity()).updateProgress();
        }
    }
}
