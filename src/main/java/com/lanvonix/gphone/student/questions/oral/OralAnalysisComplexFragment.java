/*
 * Shows the analysis view of an oral compound question. The question held in mData is passed to a
 * new OralAnalysisComplexTopFragment for the top area, and setTopFragment stores the attached top
 * page for the visibility and playback calls. The helpers read results from the note page at
 * position 0 of the inherited mViewPager. The question survives recreation by being saved to the
 * Bundle under "key_question" and read back in onCreate.
 */
package com.lanvonix.gphone.student.questions.oral;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.analysisbase.AnalysisComplexExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.TopBaseFragment;
import com.lanvonix.gphone.student.questions.note.NoteAnalysisFragment;

import java.util.List;

// description : 此类的作用：复合题解析
public class OralAnalysisComplexFragment extends AnalysisComplexExerciseBaseFragment {
    /**
     * Set only through setData, including when restored from the saved Bundle.
     */
    private OralComplexQuestion mData;
    private OralAnalysisComplexTopFragment topFragment;


    /**
     * @description 此方法的作用：传入题目数据
     */
    @Override
    public void setData(BaseQuestion data) {
        super.setData(data);
        mData=(OralComplexQuestion)data;
    }

    /**
     * Builds the top page from mData at call time, so setData must run before the base class asks
     * for it, or the top page receives null.
     */
    @Override
    protected TopBaseFragment getTopFragment() {
        OralAnalysisComplexTopFragment fragment =new OralAnalysisComplexTopFragment();
        fragment.setData(mData);
        return fragment;
    }

    @Override
    protected void setTopFragment(Fragment topFragment) {
        this.topFragment = (OralAnalysisComplexTopFragment)topFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on recreation; a first start relies on setData having been called by whoever
        // created the fragment.
        if (savedInstanceState!=null){
            setData((OralComplexQuestion)savedInstanceState.getSerializable("key_question"));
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
        // The top page may not be attached yet when visibility first changes, hence the check.
        if (topFragment!=null){
            topFragment.setVisibleToUser(isVisibleToUser,false);
        }
    }

    /**
     * On a FragmentStatePagerAdapter, instantiateItem returns the page already held for position 0
     * or creates it, so this reads the live note page. The cast assumes page 0 is a
     * NoteAnalysisFragment.
     */
    public int getSpaceCount() {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
        NoteAnalysisFragment fragment = (NoteAnalysisFragment) adapter.instantiateItem(mViewPager, 0);
        return fragment.getCount();
    }

    public List<String> getFillDatas() {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
        NoteAnalysisFragment fragment = (NoteAnalysisFragment) adapter.instantiateItem(mViewPager, 0);
        return fragment.getFill();
    }

    /**
     * Expects setTopFragment to have run, since topFragment is used here without a check.
     */
    public void listenPlay(boolean play) {
        topFragment.listenStop(play);
    }
}
