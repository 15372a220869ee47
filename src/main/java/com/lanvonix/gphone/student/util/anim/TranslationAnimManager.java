/*
 * Runs a linear translation animation on one view through a fluent builder. create wraps the view,
 * and setX, setY and setDuration fill in the target offsets and length, 2000 ms unless set. start
 * hands these to ViewCompat's property animator and forwards start, each frame update and end to
 * the optional callback. X and Y are translation offsets from the view's laid-out position and
 * default to 0, so an unset axis animates back to 0.
 */
package com.lanvonix.gphone.student.util.anim;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class TranslationAnimManager {
    private static final int DEFAULT_DURATION = 2000;

    private View mView;// 需要平移动画
    private int mX;// 需平移到坐标
    private int mY;// 需平移到坐标
    /**
     * Stays at DEFAULT_DURATION, 2000 ms, unless setDuration is called before start.
     */
    private int mDuration = DEFAULT_DURATION;
    private onAnimStatusChangedCallback mCallback;

    private TranslationAnimManager(View view) {
        mView = view;
    }

    public static TranslationAnimManager create(View view) {
        return new TranslationAnimManager(view);
    }

    public TranslationAnimManager setX(int translationX) {
        this.mX = translationX;
        return this;
    }

    public TranslationAnimManager setY(int translationY) {
        this.mY = translationY;
        return this;
    }

    public TranslationAnimManager setDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    public TranslationAnimManager setAnimCallback(onAnimStatusChangedCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Values are read when start runs, so setters called afterwards do not change an animation
     * already running.
     */
    public void start() {
        ViewCompat.animate(mView)
                .translationY(mY)
                .translationX(mX)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        // mCallback is read at each event rather than captured, so a callback set
                        // after start still receives later events.
                        if (mCallback != null) {
                            mCallback.onAnimStart(mView);
                        }
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        if (mCallback != null) {
                            mCallback.onAnimEnd(mView);
                        }
                    }

                    // A cancelled animation reports onAnimationEnd as well, so callers get one
                    // finishing callback.
                    @Override
                    public void onAnimationCancel(View view) {
                    }
                })
                .setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(View view) {
                        // Runs once per animation frame for the whole duration, so work done in
                        // onAnimUpdate repeats many times.
                        if (mCallback != null) {
                            mCallback.onAnimUpdate(view);
                        }
                    }
                })
                .setInterpolator(new LinearInterpolator())
                .setDuration(mDuration)
                .start();
    }

    /**
     * Receives the view at start, on each frame and at end.
     */
    public interface onAnimStatusChangedCallback {
        public void onAnimStart(View view);

        public void onAnimUpdate(View view);

        public void onAnimEnd(View view);
    }
}
