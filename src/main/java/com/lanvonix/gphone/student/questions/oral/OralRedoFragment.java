/*
 * Shows the redo view of an oral compound question. setData stores the question, getTopFragment
 * builds an OralRedoTopFragment from it, and setTopFragment keeps the attached instance for the
 * visibility and playback calls below. The NoteRedoFragment at pager position 0 supplies the blank
 * count and the filled values. The question is written to the saved Bundle under "key_question"
 * and read back in onCreate, the same key the other oral fragments use.
 */
package com.lanvonix.gphone.student.questions.oral;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.answerbase.RedoComplexExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.TopBaseFragment;
import com.lanvonix.gphone.student.questions.note.NoteRedoFragment;

import java.util.List;

public class OralRedoFragment extends RedoComplexExerciseBaseFragment {
    private OralComplexQuestion mData;
    /**
     * Null until the base class passes the attached top page to setTopFragment.
     */
    private OralRedoTopFragment topFragment;

    @Override
    public void setData(BaseQuestion data) {
        super.setData(data);
        mData = (OralComplexQuestion) data;
    }

    @Override
    protected TopBaseFragment getTopFragment() {
        OralRedoTopFragment fragment = new OralRedoTopFragment();
        fragment.setData(mData);
        return fragment;
    }

    @Override
    protected void setTopFragment(Fragment topFragment) {
        this.topFragment = (OralRedoTopFragment)topFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved question replaces whatever mData held, unlike
        // OralWrongComplexFragment, which restores only when mData is null.
        if (savedInstanceState != null) {
            setData((OralComplexQuestion)savedInstanceState.getSerializable("key_question"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("key_question", mData);

    }

    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isFirst) {
        super.onVisibilityChangedToUser(isVisibleToUser, isFirst);
        if (topFragment != null) {
            topFragment.setVisibleToUser(isVisibleToUser, false);
        }
    }

    /**
     * Inverts the flag so the top page hides while the answer card shows; for example, card
     * visible true gives setVisibleToUser(false, true).
     */
    @Override
    public void onAnswerCardVisibleToUser(boolean isVisibleToUser) {
        super.onAnswerCardVisibleToUser(isVisibleToUser);
        if (topFragment != null) {
            topFragment.setVisibleToUser(!isVisibleToUser, true);
        }
    }

    public int getSpaceCount() {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
        NoteRedoFragment fragment = (NoteRedoFragment) adapter.instantiateItem(mViewPager, 0);
        return fragment.getCount();
    }

    /**
     * Same position 0 lookup as getSpaceCount; the cast throws ClassCastException if that page is
     * of another type.
     */
    public List<String> getFillDatas() {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
        NoteRedoFragment fragment = (NoteRedoFragment) adapter.instantiateItem(mViewPager, 0);
        return fragment.getFill();
    }

    public void listenPlay(boolean play) {
        topFragment.listenStop(play);
    }
}
