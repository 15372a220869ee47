/*
 * Full-screen preview of a saved picture: invoke passes the file path in the intent, and onCreate
 * decodes the file and sets a bare ImageView as the whole content.
 */
package com.lanvonix.gphone.student.questions.operation;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanvonix.gphone.student.base.LanvonixBaseActivity;

/**
 * Shows an operation question's drawing over the whole screen.
 */
public class OperaPicPreviewActivity extends LanvonixBaseActivity {

    public static void invoke(Context context, String path) {
        Intent intent = new Intent(context, OperaPicPreviewActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves the
        // ImageView empty.
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
        setContentView(image);
    }
}
