/*
 * Keeps the Application in a static field so that code without a Context, such as the database and
 * preference helpers, can reach one; getContext returns null until onCreate has run.
 */
package com.lanvonix.gphone.student;

import android.app.Application;
import android.content.Context;

public class LanvonixApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
