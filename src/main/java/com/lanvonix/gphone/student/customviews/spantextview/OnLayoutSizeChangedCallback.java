/*
 * A callback interface with one method that receives a single boolean flag.
 */
package com.lanvonix.gphone.student.customviews.spantextview;

public interface OnLayoutSizeChangedCallback {
    void onLayoutChangedCallback(boolean isElider);
}
