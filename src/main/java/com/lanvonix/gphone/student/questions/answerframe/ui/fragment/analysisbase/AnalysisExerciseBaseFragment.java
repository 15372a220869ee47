package com.lanvonix.gphone.student.questions.answerframe.ui.fragment.analysisbase;

import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ExerciseBaseFragment;

/**
 * The page of a question shown with its analysis.
 */
public abstract class AnalysisExerciseBaseFragment extends ExerciseBaseFragment {
}
