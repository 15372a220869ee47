/*
 * A drawable that rotates a wrapped child drawable by an angle taken from a level. Callers set the
 * start and end angles and the pivot. setRxtLevel then maps a level of 0 to 10000 linearly onto
 * that angle range. draw rotates the canvas about the pivot and draws only the child, never this
 * drawable's own bitmap. Bounds set on this drawable are copied to the child.
 */
package com.lanvonix.gphone.student.customviews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

public class RxtRotateDrawable extends BitmapDrawable {
    private static final int MAX_LEVEL = 10000;

    private Drawable mDrawable;
    private float mFromDegrees;
    private float mToDegrees;
    private int mLevel;

    /**
     * Angle used by draw; it changes only in setRxtLevel, so new from or to angles take effect at
     * the next level set.
     */
    private float mCurrentDegrees;
    /**
     * Pivot as a fraction of the child's width and height; 0.5 on both axes is the centre.
     */
    private float mPivotX;
    private float mPivotY;

    public void setPivotY(float pivotY) {
        mPivotY = pivotY;
    }

    public void setPivotX(float pivotX) {
        mPivotX = pivotX;
    }

    public void setFromDegrees(float fromDegrees) {
        mFromDegrees = fromDegrees;
    }

    public void setToDegrees(float toDegrees) {
        mToDegrees = toDegrees;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        invalidateSelf();
    }

    @IntRange(from = 0, to = MAX_LEVEL)
    public int getRxtLevel() {
        return mLevel;
    }

    public void setRxtLevel(@IntRange(from = 0, to = MAX_LEVEL) int level) {
        mLevel = level;

        // Example: from 0, to 360, level 2500 gives fraction 0.25 and an angle of 90.
        float fraction = level / (float) MAX_LEVEL;
        mCurrentDegrees = mFromDegrees + (mToDegrees - mFromDegrees) * fraction;
        invalidateSelf();
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);

        // setDrawable does not copy bounds, so a child set after this call keeps its own bounds.
        if(mDrawable != null) {
            mDrawable.setBounds(bounds);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        if(mDrawable != null) {
            mDrawable.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Draw the child drawable, if any.
        if (mDrawable != null) {
            final Rect newBounds = mDrawable.getBounds();
            final int w = newBounds.right - newBounds.left;
            final int h = newBounds.bottom - newBounds.top;
            // Save and restore keep the rotation from carrying into later drawing on the same
            // canvas.
            final int saveCount = canvas.save();
            // Example: child bounds 10,0,110,50 with pivot 0.5,0.5 rotate about (60,25).
            canvas.rotate(mCurrentDegrees, w * mPivotX + newBounds.left, h * mPivotY + newBounds.top);
            mDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
