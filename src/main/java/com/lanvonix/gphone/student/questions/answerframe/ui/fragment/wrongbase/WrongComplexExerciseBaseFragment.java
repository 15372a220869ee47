package com.lanvonix.gphone.student.questions.answerframe.ui.fragment.wrongbase;

import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ComplexExerciseBaseFragment;

/**
 * The page of a complex wrong question.
 */
public abstract class WrongComplexExerciseBaseFragment extends ComplexExerciseBaseFragment {
}
