/*
 * Opens an editor holding a note's text and lists its picture paths. On Save, it posts one
 * NotesMessage on the default EventBus and closes. invoke packs the hash code, ids, text and paths
 * into intent extras, and onCreate reads back the text and paths. The click handler then reads the
 * hash code, so the message carries the number the opener passed in. Nothing is stored here;
 * whoever subscribes to NotesMessage takes over the text and paths.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvonix.gphone.student.base.LanvonixBaseActivity;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The user's note on a wrong question: its text and its pictures. Saving posts a NotesMessage to
 * the opener (its hashCode()).
 */
public class NotesActicity extends LanvonixBaseActivity {

    public static void invoke(Context context, int viewHashCode, String wqid, String qid, String content, ArrayList<String> paths) {
        Intent intent = new Intent(context, NotesActicity.class);
        intent.putExtra("viewHashCode", viewHashCode);
        intent.putExtra("wqid", wqid);
        intent.putExtra("qid", qid);
        intent.putExtra("content", content);
        intent.putStringArrayListExtra("paths", paths);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // invoke must be given a non-null list (an empty one is fine), because the loop below
        // iterates it with no check.
        final ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText content = new EditText(this);
        content.setText(getIntent().getStringExtra("content"));
        layout.addView(content);
        for (String path : paths) {
            // Each picture appears only as its path text; no image is loaded.
            TextView picture = new TextView(this);
            picture.setText(path);
            layout.addView(picture);
        }
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotesMessage message = new NotesMessage();
                // The default of 0 applies only when the extra is missing, and invoke always sets
                // it.
                message.mViewHashCode = getIntent().getIntExtra("viewHashCode", 0);
                message.mNotesContent = content.getText().toString();
                // The same list read from the intent goes out as it came in; nothing on this
                // screen edits it.
                message.mPaths = paths;
                EventBus.getDefault().post(message);
                finish();
            }
        });
        layout.addView(save);
        setContentView(layout);
    }

    /**
     * A plain carrier posted on the EventBus. Its fields are public and set one by one in the Save
     * handler.
     */
    public static class NotesMessage {
        public int mViewHashCode;
        public List<String> mPaths;
        public String mNotesContent;
    }
}
