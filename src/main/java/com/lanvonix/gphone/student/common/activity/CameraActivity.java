/*
 * Shows no screen of its own. onCreate picks a new file and starts the camera; onActivityResult
 * posts the message and finishes. The path is saved in the instance state, so if the activity is
 * rebuilt while the camera is open, the returning result still names the same file.
 */
package com.lanvonix.gphone.student.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lanvonix.gphone.student.base.LanvonixBaseActivity;
import com.lanvonix.gphone.student.common.Bean.CropCallbackMessage;
import com.lanvonix.gphone.student.util.FileUtil;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * Stand-in for the app's own camera screen, which can't be had here: it asks the system camera
 * (MediaStore.ACTION_IMAGE_CAPTURE) for a photo into a file it names, and hands that file to the
 * opener (its hashCode()) as a CropCallbackMessage.
 */
public class CameraActivity extends LanvonixBaseActivity {
    /**
     * The file the camera writes to, and the only state this screen keeps.
     */
    private String mPath;

    public static void LaunchActivity(Context context, int fromId) {
        Intent intent = new Intent(context, CameraActivity.class);
        // The value comes back unchanged in the message, so subscribers can ignore photos meant
        // for other openers.
        intent.putExtra("fromId", fromId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity was rebuilt while the camera was open: the camera is already running, so
        // only the path is restored while waiting for its result.
        if (savedInstanceState != null) {
            mPath = savedInstanceState.getString("path");
            return;
        }
        // The name is the current time in milliseconds, so photos taken a millisecond or more
        // apart get different files.
        mPath = FileUtil.getSavePicturePath(System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority has to match a FileProvider declared as the package name plus
        // ".fileprovider". The content URI, together with the write grant, lets the camera app
        // write the file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(mPath)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", mPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture posts nothing, and the screen closes either way; the
        // request code is not checked.
        if (resultCode == RESULT_OK) {
            CropCallbackMessage message = new CropCallbackMessage();
            message.fromId = getIntent().getIntExtra("fromId", 0);
            message.path = mPath;
            EventBus.getDefault().post(message);
        }
        finish();
    }
}
