package com.lanvonix.gphone.student.questions.answerframe.ui.fragment.answerbase;

import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ComplexExerciseBaseFragment;

/**
 * The page of a complex question being answered.
 */
public abstract class AnswerComplexExerciseBaseFragment extends ComplexExerciseBaseFragment {
}
