/*
 * A single shared instance, created eagerly, writes each reported event as an info log line tagged
 * UserEventManager; the only event so far is a redo submission, logged with its subject id.
 */
package com.lanvonix.gphone.student.userevent;

import android.util.Log;

/**
 * Stand-in for the app's usage analytics, which can't be had here: it records each event it is
 * told as a log line, nothing more.
 */
public class UserEventManager {
    private static final UserEventManager INSTANCE = new UserEventManager();

    public static UserEventManager getInstance() {
        return INSTANCE;
    }

    public void whenMistakeRedoSubmit(String subjectId) {
        Log.i("UserEventManager", "mistakeRedoSubmit subjectId=" + subjectId);
    }
}
