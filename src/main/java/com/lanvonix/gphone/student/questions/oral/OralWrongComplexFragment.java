/*
 * Shows the wrong-question review of an oral compound question. mData goes to a new
 * OralWrongComplexTopFragment, and the top page returned through setTopFragment is given mData
 * again. The blank count and filled values come from the NoteWrongFragment at pager position 0.
 * The question is saved under "key_question" so it can be restored on recreation.
 */
package com.lanvonix.gphone.student.questions.oral;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.TopBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.wrongbase.WrongComplexExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.note.NoteWrongFragment;

import java.util.List;

// description : 此类的作用：复合题错题解析
public class OralWrongComplexFragment extends WrongComplexExerciseBaseFragment {
    private OralComplexQuestion mData;
    private OralWrongComplexTopFragment topFragment;

    @Override
    public void setData(BaseQuestion data) {
        super.setData(data);
        mData = (OralComplexQuestion) data;
    }

    @Override
    protected TopBaseFragment getTopFragment() {
        OralWrongComplexTopFragment fragment = new OralWrongComplexTopFragment();
        fragment.setData(mData);
        return fragment;
    }

    @Override
    protected void setTopFragment(Fragment topFragment) {
        this.topFragment = (OralWrongComplexTopFragment) topFragment;
        // Passes mData again, so whichever instance the base class supplies holds the current
        // question.
        this.topFragment.setData(mData);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when mData is still empty, so a question set before onCreate is not
        // replaced by the saved copy.
        if (mData==null&&savedInstanceState != null) {
            setData((OralComplexQuestion) savedInstanceState.getSerializable("key_question"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("key_question", mData);

    }

    /**
     * 方法的作用：可视状态变化时通知顶部页面
     */
    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isFirst) {
        super.onVisibilityChangedToUser(isVisibleToUser, isFirst);
        // Null until setTopFragment runs, so earlier visibility changes are not forwarded.
        if (topFragment != null) {
            topFragment.setVisibleToUser(isVisibleToUser, false);
        }
    }

    /**
     * instantiateItem returns the page already held at position 0 or creates it; the cast assumes
     * it is a NoteWrongFragment.
     */
    public int getSpaceCount() {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
        NoteWrongFragment fragment = (NoteWrongFragment) adapter.instantiateItem(mViewPager, 0);
        return fragment.getCount();
    }

    public List<String> getFillDatas() {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
        NoteWrongFragment fragment = (NoteWrongFragment) adapter.instantiateItem(mViewPager, 0);
        return fragment.getFill();
    }

    /**
     * Expects setTopFragment to have run, since topFragment is used without a check.
     */
    public void listenPlay(boolean play) {
        topFragment.listenStop(play);
    }
}
