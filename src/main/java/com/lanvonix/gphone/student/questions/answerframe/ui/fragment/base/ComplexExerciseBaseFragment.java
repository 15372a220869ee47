/*
 * Builds a complex question's page from a layout holding a top container and a lockable pager.
 * onViewCreated swaps in the top part and attaches a QuestionPagerAdapter over the question's
 * children, using the child fragment manager. Visibility and answer-card events from the outer
 * host are passed down to whichever child page is in view, so nested pages hear the same events as
 * top-level ones. resetHeight sizes the pager to the current child after each page change. setData
 * must come before the view is made, because onViewCreated reads mQuestion.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.customviews.LockableViewPager;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.QuestionHostActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.adapter.QuestionPagerAdapter;

/**
 * The page of a complex question: a top part above a pager of the question's children, each child
 * page made by the child for its show type. The visible child page hears when this page turns
 * visible or hidden and when the answer card covers it.
 */
public abstract class ComplexExerciseBaseFragment extends ExerciseBaseFragment {
    /**
     * Assigned in onCreateView; setCanScroll switches touch paging on this pager on and off.
     */
    protected LockableViewPager mViewPager;
    /**
     * Null until onViewCreated; the visibility and answer-card overrides below dereference it.
     */
    private QuestionPagerAdapter mAdapter;

    protected abstract TopBaseFragment getTopFragment();

    /**
     * Hands back the top part that getTopFragment made, once it is in place.
     */
    protected void setTopFragment(Fragment topFragment) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complex, container, false);
        mViewPager = view.findViewById(R.id.vp_children);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A top part restored with the page is replaced, before its view is made, by one made for
        // the page's question.
        TopBaseFragment top = getTopFragment();
        // commitNow places the top part synchronously, so setTopFragment receives a fragment that
        // is already attached.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_top, top).commitNow();
        setTopFragment(top);
        // Child pages live in this fragment's child manager. The hook casts getActivity, so the
        // host must be a QuestionHostActivity.
        mAdapter = new QuestionPagerAdapter(getChildFragmentManager(), mQuestion.getChildren()) {
            @Override
            protected void onPageCreated(ExerciseBaseFragment page) {
                ((QuestionHostActivity) getActivity()).onPageCreated(page);
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager is resized on every selection, since children can differ in height.
                resetHeight();
            }
        });
    }

    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibilityChangedToUser(isVisibleToUser, invokeInResumeOrPause);
        // The child adapter's shown flag follows this page's, so children hear paging events only
        // while their parent page is in view.
        mAdapter.setShown(isVisibleToUser, invokeInResumeOrPause);
    }

    @Override
    public void onAnswerCardVisibleToUser(boolean isVisibleToUser) {
        super.onAnswerCardVisibleToUser(isVisibleToUser);
        if (mAdapter.getVisiblePage() != null) {
            mAdapter.getVisiblePage().onAnswerCardVisibleToUser(isVisibleToUser);
        }
    }

    /**
     * Stops or allows paging between the children by touch.
     */
    public void setCanScroll(boolean canScroll) {
        mViewPager.setCanScroll(canScroll);
    }

    /**
     * Makes the pager as high as the visible child's page at the pager's width; the whole page
     * scrolls.
     */
    public void resetHeight() {
        // Gets the current child's fragment through the adapter; if its view does not exist yet,
        // the height is left as it is.
        View page = ((Fragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem())).getView();
        if (page == null) {
            return;
        }
        // Exact width with unspecified height gives the child's natural height at that width. For
        // example, a pager 1080 px wide whose child needs 2400 px becomes 2400 px tall.
        page.measure(View.MeasureSpec.makeMeasureSpec(mViewPager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        params.height = page.getMeasuredHeight();
        mViewPager.setLayoutParams(params);
    }
}
