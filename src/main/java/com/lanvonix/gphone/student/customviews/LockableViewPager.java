/*
 * Gates both touch entry points on one flag. While the flag is false the pager neither intercepts
 * nor handles drags, so touches go to the page's own views, and setCurrentItem still changes
 * pages.
 */
package com.lanvonix.gphone.student.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging by touch can be switched off, for example while a page's keyboard is up.
 */
public class LockableViewPager extends ViewPager {
    private boolean mCanScroll = true;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
