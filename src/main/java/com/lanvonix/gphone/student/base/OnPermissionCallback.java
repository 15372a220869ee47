/*
 * Hears the outcome of LanvonixBaseActivity's requests; the granted list is null when storage is
 * skipped on Android 10 and later.
 */
package com.lanvonix.gphone.student.base;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Hears whether the permissions asked for were granted.
 */
public interface OnPermissionCallback {
    void onPermissionsGranted(@Nullable List<String> perms);

    void onPermissionsDenied(@Nullable List<String> perms);
}
