/*
 * Keeps the signed-in stage id in the private "login" preferences file. login writes it with
 * apply, which updates the in-memory copy at once, so getStageid reads it straight away; before
 * any login getStageid returns an empty string.
 */
package com.lanvonix.gphone.student.util;

import android.content.Context;

import com.lanvonix.gphone.student.LanvonixApplication;

/**
 * Stand-in for the app's sign-in, which can't be had here: it keeps the signed-in user's stage id
 * in SharedPreferences.
 */
public class LoginInfo {
    private static final String PREFS = "login";

    public static void login(String stageId) {
        LanvonixApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("stageId", stageId).apply();
    }

    public static String getStageid() {
        return LanvonixApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("stageId", "");
    }
}
