/*
 * Shows the answering view of an oral compound question and is built the same way as the analysis
 * view. mData feeds a new OralComplexTopFragment, and setTopFragment keeps the attached instance.
 * getSpaceCount and getFillDatas read the NoteFragment at pager position 0. Both page visibility
 * and answer card visibility are forwarded to the top page, and the question is kept across
 * recreation under "key_question" in the saved Bundle.
 */
package com.lanvonix.gphone.student.questions.oral;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.answerbase.AnswerComplexExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.TopBaseFragment;
import com.lanvonix.gphone.student.questions.note.NoteFragment;

import java.util.List;

public class OralAnswerComplexFragment extends AnswerComplexExerciseBaseFragment {
    private OralComplexQuestion mData;
    private OralComplexTopFragment topFragment;

    @Override
    public void setData(BaseQuestion data) {
        super.setData(data);
        // The cast throws ClassCastException for any question other than an OralComplexQuestion.
        mData = (OralComplexQuestion)data;
    }

    @Override
    protected TopBaseFragment getTopFragment() {
        OralComplexTopFragment fragment = new OralComplexTopFragment();
        fragment.setData(mData);
        return fragment;
    }

    @Override
    protected void setTopFragment(Fragment topFragment) {
        this.topFragment = (OralComplexTopFragment)topFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after super.onCreate, so the base class is set up before setData runs again
        // with the saved question.
        if(savedInstanceState != null){
            setData((OralComplexQuestion) savedInstanceState.getSerializable("key_question"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("key_question",mData);

    }

    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isFirst) {
        super.onVisibilityChangedToUser(isVisibleToUser, isFirst);
        if (topFragment != null) {
            topFragment.setVisibleToUser(isVisibleToUser, false);
        }
    }

    /**
     * The top page is shown exactly when the answer card is hidden: a card visible value of true
     * gives setVisibleToUser(false, true). The second argument is true only on this path, while
     * page visibility changes pass false.
     */
    @Override
    public void onAnswerCardVisibleToUser(boolean isVisibleToUser) {
        super.onAnswerCardVisibleToUser(isVisibleToUser);
        if (topFragment != null) {
            topFragment.setVisibleToUser(!isVisibleToUser, true);
        }
    }

    /**
     * Returns the count reported by the note page at position 0; instantiateItem yields the
     * existing page if the adapter already holds it.
     */
    public int getSpaceCount() {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
        NoteFragment fragment = (NoteFragment) adapter.instantiateItem(mViewPager, 0);
        return fragment.getCount();
    }

    public List<String> getFillDatas() {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
        NoteFragment fragment = (NoteFragment) adapter.instantiateItem(mViewPager, 0);
        return fragment.getFill();
    }

    /**
     * Uses topFragment without a null check, so call it only after setTopFragment.
     */
    public void listenPlay(boolean play) {
        topFragment.listenStop(play);
    }
}
