/*
 * Lets the user report an error in a question on a screen built in code: a text box and a send
 * button. invoke is the entry point and puts the qid in the Intent. A tap reads the qid back and
 * sends it with the current text in an AnswerErrorRequest. The server's description is always
 * shown, and the screen closes only on code 0, so a refused or failed report keeps the text for
 * another try.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.exueeliannetwork.RequestBase;
import com.lanvonix.gphone.student.base.EXueELianBaseCallback;
import com.lanvonix.gphone.student.base.EXueELianBaseResponse;
import com.lanvonix.gphone.student.base.LanvonixBaseActivity;
import com.lanvonix.gphone.student.questions.answerframe.http.request.AnswerErrorRequest;
import com.lanvonix.gphone.student.util.ToastManager;

/**
 * Reporting an error in a question: the user writes what is wrong and sends it to the server.
 */
public class AnswerErrorActicity extends LanvonixBaseActivity {

    public static void invoke(Context context, String qid) {
        Intent intent = new Intent(context, AnswerErrorActicity.class);
        // This key must match the one read in the click handler.
        intent.putExtra("qid", qid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText content = new EditText(this);
        content.setHint("What is wrong with this question?");
        layout.addView(content);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnswerErrorRequest request = new AnswerErrorRequest();
                // Read at click time; it is null if the activity was started without invoke.
                request.qid = getIntent().getStringExtra("qid");
                // The text is sent as typed; nothing here stops an empty report.
                request.content = content.getText().toString();
                request.startRequest(EXueELianBaseResponse.class, new EXueELianBaseCallback<EXueELianBaseResponse>() {
                    @Override
                    protected void onResponse(RequestBase request, EXueELianBaseResponse response) {
                        ToastManager.showMsg(response.getStatus().getDesc());
                        if (response.getStatus().getCode() == 0) {
                            // A non-zero code keeps the screen open, with the message already
                            // shown.
                            finish();
                        }
                    }

                    @Override
                    public void onFail(RequestBase request, Error error) {
                        // A transport failure shows the error's message and leaves the screen
                        // open.
                        ToastManager.showMsg(error.getMessage());
                    }
                });
            }
        });
        layout.addView(send);
        setContentView(layout);
    }
}
