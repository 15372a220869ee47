package com.lanvonix.gphone.student.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens.
 */
public abstract class LanvonixBaseActivity extends FragmentActivity {
}
