/*
 * Builds its layout in code from the intent: a position counter, the picture filling the remaining
 * height and, in delete mode, a button. A delete posts an event and closes without changing any
 * list, so the opener owns the list and has to remove the picture itself.
 */
package com.lanvonix.gphone.student.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvonix.gphone.student.base.LanvonixBaseActivity;
import com.lanvonix.gphone.student.common.Bean.PhotoDeleteBean;

import java.io.File;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Shows one of a question's pictures. Mode 0 also lets the user delete it: the opener hears of
 * it through PhotoDeleteBean. Mode 1 only views.
 */
public class PhotoActivity extends LanvonixBaseActivity {
    /**
     * Any other mode, and a missing one (read with the default 1), shows no delete button.
     */
    public static final int MODE_DELETE = 0;

    public static void LaunchActivity(Context context, ArrayList<String> paths, int position, int fromId, int mode) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("position", position);
        intent.putExtra("fromId", fromId);
        intent.putExtra("mode", mode);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an Activity needs the new-task flag,
            // or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
        final int position = getIntent().getIntExtra("position", 0);
        // position must be a valid index into paths.
        final String path = paths.get(position);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // For example, position 2 in a list of 5 shows "3/5".
        title.setText((position + 1) + "/" + paths.size());
        layout.addView(title);
        ImageView image = new ImageView(this);
        // A path naming an existing file is decoded directly; anything else is parsed as a URI,
        // such as a content URI.
        if (new File(path).exists()) {
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            image.setImageURI(Uri.parse(path));
        }
        // A height of 0 with weight 1 lets the picture take all the space left by the title and
        // the button.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (getIntent().getIntExtra("mode", 1) == MODE_DELETE) {
            Button delete = new Button(this);
            delete.setText("Delete");
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoDeleteBean bean = new PhotoDeleteBean();
                    bean.fromId = getIntent().getIntExtra("fromId", 0);
                    // This is the index in the list passed to LaunchActivity, not in any list
                    // changed since.
                    bean.deleteId = position;
                    bean.url = path;
                    EventBus.getDefault().post(bean);
                    finish();
                }
            });
            layout.addView(delete);
        }
        setContentView(layout);
    }
}
