/*
 * Shows short toasts with the application context, so callers need no activity; the resource
 * variant looks the string up and passes it to the text variant.
 */
package com.lanvonix.gphone.student.util;

import android.widget.Toast;

import com.lanvonix.gphone.student.LanvonixApplication;

public class ToastManager {
    public static void showMsg(int resId) {
        showMsg(LanvonixApplication.getContext().getString(resId));
    }

    public static void showMsg(String msg) {
        Toast.makeText(LanvonixApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
