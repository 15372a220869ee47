package com.lanvonix.gphone.student.questions.answerframe.ui.fragment.answerbase;

import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ComplexExerciseBaseFragment;

/**
 * The page of a complex wrong question being redone.
 */
public abstract class RedoComplexExerciseBaseFragment extends ComplexExerciseBaseFragment {
}
