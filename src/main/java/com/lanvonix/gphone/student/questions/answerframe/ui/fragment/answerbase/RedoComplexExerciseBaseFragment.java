package com.lanvonix.gphone.student.questions.answerframe.ui.fragment.answerbase;

import android.support.v4.view.ViewPager;

import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ExerciseBaseFragment;

public abstract class RedoComplexExerciseBaseFragment extends ExerciseBaseFragment {
    protected ViewPager mViewPager;

    public void setCanScroll(boolean canScroll) {
    }

    public void resutHeight() {
    }
}
