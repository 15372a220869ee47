package com.lanvonix.gphone.student.questions.answerframe.ui.fragment.wrongbase;

import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ExerciseBaseFragment;

/**
 * The page of a wrong question.
 */
public abstract class WrongExercisbaseFragment extends ExerciseBaseFragment {
    /**
     * Called when the host's bottom bar covers no part of the page.
     */
    public void hideBottomView() {
    }
}
