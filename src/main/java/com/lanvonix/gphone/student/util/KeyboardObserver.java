/*
 * Registers itself for the decor view's global layout callbacks in the constructor and, after each
 * layout, compares the window's height with the bottom of the visible frame. Only a change in the
 * visible state reaches listeners, each given the keyboard height, or 0 when the keyboard closes.
 */
package com.lanvonix.gphone.student.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches an activity's window for the system keyboard: the part of the screen that the visible
 * frame leaves out at the bottom is the keyboard's height. Listeners hear when it opens or closes.
 */
public class KeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View mRootView;
    private final List<KeyBoardVisibleChangeListener> mListeners = new ArrayList<>();
    /**
     * Starts false, so a window that opens with the keyboard already up reports it on the first
     * layout.
     */
    private boolean mVisible;

    public KeyboardObserver(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(KeyBoardVisibleChangeListener listener) {
        // Adding the same listener twice is ignored, so it is never told twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(KeyBoardVisibleChangeListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        mRootView.getWindowVisibleDisplayFrame(frame);
        // Example: a root view 1920 px high with a visible frame ending at 1100 gives 820, above
        // the 320 px threshold of a sixth, so the keyboard counts as open, while a 126 px bar
        // stays below it.
        int keyboardHeight = mRootView.getRootView().getHeight() - frame.bottom;
        // Less than a sixth of the screen is a navigation bar, not a keyboard.
        boolean visible = keyboardHeight > mRootView.getRootView().getHeight() / 6;
        if (visible != mVisible) {
            mVisible = visible;
            // Iterates over a copy, so a listener may add or remove listeners while it is being
            // notified.
            for (KeyBoardVisibleChangeListener listener : new ArrayList<>(mListeners)) {
                listener.onKeyboardVisibleChange(visible, visible ? keyboardHeight : 0);
            }
        }
    }

    public interface KeyBoardVisibleChangeListener {
        void onKeyboardVisibleChange(boolean visible, int keyboardHeight);
    }
}
