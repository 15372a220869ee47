package com.lanvonix.gphone.student.questions.answerframe.ui.fragment.analysisbase;

import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ComplexExerciseBaseFragment;

/**
 * The page of a complex question shown with its analysis.
 */
public abstract class AnalysisComplexExerciseBaseFragment extends ComplexExerciseBaseFragment {
}
