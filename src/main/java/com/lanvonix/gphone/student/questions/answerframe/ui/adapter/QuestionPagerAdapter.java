/*
 * Turns a list of questions into fragment pages and tracks which page is in view. setPrimaryItem
 * records the pager's current page. finishUpdate compares it with the last page told; when they
 * differ, it tells the old page it is hidden and the new one it is visible. setShown forwards the
 * pager's own visibility to the page in view. The host activity uses it for top-level questions,
 * and complex pages use it for their children.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ExerciseBaseFragment;

import java.util.List;

/**
 * One page per question, each made by its question for its show type. While the pager is shown,
 * the page in view hears when it turns visible or hidden.
 */
public class QuestionPagerAdapter extends FragmentStatePagerAdapter {
    private final List<BaseQuestion> mQuestions;
    /**
     * The page the pager last marked current; it can run ahead of mVisiblePage until finishUpdate
     * catches up.
     */
    private ExerciseBaseFragment mPrimaryPage;
    private ExerciseBaseFragment mVisiblePage;
    /**
     * While false, paging still moves mVisiblePage but tells no page.
     */
    private boolean mShown;

    public QuestionPagerAdapter(FragmentManager fm, List<BaseQuestion> questions) {
        super(fm);
        mQuestions = questions;
    }

    /**
     * Lets the owner hand itself to a page just made.
     */
    protected void onPageCreated(ExerciseBaseFragment page) {
    }

    @Override
    public Fragment getItem(int position) {
        BaseQuestion question = mQuestions.get(position);
        // Every call asks the question for a page again. setData runs before the hook, so the hook
        // sees the page's question already set.
        ExerciseBaseFragment page = question.getFragment();
        page.setData(question);
        onPageCreated(page);
        return page;
    }

    @Override
    public int getCount() {
        return mQuestions.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page instead of keeping
        // existing ones.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mPrimaryPage = (ExerciseBaseFragment) object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Pages are told only once their views exist, which is after the update.
        if (mPrimaryPage != mVisiblePage) {
            // A page that is no longer added, such as one dropped by a rebuild, is not told.
            // Paging passes false as the second argument; only setShown passes the lifecycle flag.
            if (mShown && mVisiblePage != null && mVisiblePage.isAdded()) {
                mVisiblePage.onVisibilityChangedToUser(false, false);
            }
            mVisiblePage = mPrimaryPage;
            if (mShown && mVisiblePage != null) {
                mVisiblePage.onVisibilityChangedToUser(true, false);
            }
        }
    }

    /**
     * The pager turned visible or hidden: so did the page in view.
     */
    public void setShown(boolean shown, boolean invokeInResumeOrPause) {
        mShown = shown;
        if (mVisiblePage != null) {
            mVisiblePage.onVisibilityChangedToUser(shown, invokeInResumeOrPause);
        }
    }

    public ExerciseBaseFragment getVisiblePage() {
        return mVisiblePage;
    }
}
