/*
 * Routes runtime permission requests from anywhere in the app through whichever screen of this
 * type was resumed last. Permissions that are already held get an immediate answer on the calling
 * thread. Otherwise the callback is parked in a static field and the system dialog is shown; its
 * result arrives in that screen's onRequestPermissionsResult and becomes a granted or denied call.
 */
package com.lanvonix.gphone.student.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the app's screens. Permissions are asked through the screen last resumed; the answer
 * goes to the callback.
 */
public abstract class LanvonixBaseActivity extends FragmentActivity {
    /**
     * Marks the answers meant for this class; answers with any other request code are ignored.
     */
    private static final int REQUEST_PERMISSIONS = 0x70;
    /**
     * Requests go through this screen, so they can only be made after some screen has resumed.
     */
    private static LanvonixBaseActivity sCurrent;
    /**
     * Holds one pending callback at a time; a second request made before the answer replaces it,
     * and the first callback never hears back.
     */
    private static OnPermissionCallback sCallback;

    public static void requestCameraPermission(OnPermissionCallback callback) {
        requestPermissions(callback, Manifest.permission.CAMERA);
    }

    /**
     * Android 10 and later no longer grant the storage permissions (the pictures are kept in the
     * app's own files, which need none), so they are asked only before.
     */
    public static void requestWriteAndReadPermission(OnPermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Passes null instead of the permission names, which is why the granted list is
            // nullable.
            callback.onPermissionsGranted(null);
            return;
        }
        requestPermissions(callback, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void requestPermissions(OnPermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(sCurrent, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Every name that was asked for is listed, including those granted earlier.
            callback.onPermissionsGranted(Arrays.asList(permissions));
            return;
        }
        sCallback = callback;
        // Only the missing permissions are shown to the user, so the later result lists only
        // those.
        ActivityCompat.requestPermissions(sCurrent, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sCurrent = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen resumed later may already have taken the slot; clearing only this screen's own
        // reference leaves that one in place.
        if (sCurrent == this) {
            sCurrent = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || sCallback == null) {
            return;
        }
        OnPermissionCallback callback = sCallback;
        // Cleared before the call so that the callback can start a new request from inside it.
        sCallback = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // Granted only if every permission shown was granted; for example, write granted and read
        // refused gives onPermissionsDenied with just the read permission.
        if (denied.isEmpty()) {
            callback.onPermissionsGranted(Arrays.asList(permissions));
        } else {
            callback.onPermissionsDenied(denied);
        }
    }
}
