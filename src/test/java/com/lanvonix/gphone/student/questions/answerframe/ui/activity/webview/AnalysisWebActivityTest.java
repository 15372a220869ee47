/*
 * Tests AnalysisWebActivity through WebTestBase's helpers. A paper is stored in ANALYSIS mode and
 * the screen is started from host() and then built. Tests mark the page loaded, read the data of
 * messages sent to the page, and send messages from it. They cover the QuestionMore data with
 * stage and start position, reporting a question error to the server, opening pictures, and
 * closing.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.widget.EditText;

import com.lanvonix.gphone.student.Papers;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.TestUtil;
import com.lanvonix.gphone.student.common.activity.PhotoActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.AnswerErrorActicity;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.operation.OperaPicPreviewActivity;
import com.lanvonix.gphone.student.util.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalysisWebActivityTest extends WebTestBase {

    private AnalysisWebActivity analysis() {
        AnalysisWebActivity.invoke(host(), Papers.put(0, QuestionShowType.ANALYSIS));
        return launch(AnalysisWebActivity.class);
    }

    @Test
    public void thePageGetsThePaperAndWhereToOpen() throws Exception {
        // Logging in as "7" is what makes the page data carry stageId "7".
        LoginInfo.login("7");
        // The position list [1, 0] becomes index 1 and child_index 0 in the page data.
        AnalysisWebActivity.invoke(host(), Papers.put(0, QuestionShowType.ANALYSIS), new ArrayList<>(Arrays.asList(1, 0)));
        AnalysisWebActivity activity = launch(AnalysisWebActivity.class);
        Papers.pageLoaded(web(activity));

        JSONObject data = data(activity, "QuestionMore");
        assertEquals("7", data.getString("stageId"));
        assertEquals(1, data.getInt("index"));
        assertEquals(0, data.getInt("child_index"));
        // question is a JSON array held as a string, and its second entry is q2.
        assertEquals("q2", new JSONArray(data.getString("question")).getJSONObject(1).getString("qid"));
    }

    @Test
    public void anErrorInAQuestionIsReportedToTheServer() throws Exception {
        AnalysisWebActivity activity = analysis();
        // The error button asks the page for the current question id with QuestionQidH5, and the
        // page's QuestionQid reply, here q2, opens AnswerErrorActicity.
        activity.findViewById(R.id.errorview).performClick();
        data(activity, "QuestionQidH5");

        page(activity, "QuestionQid", "{\"qid\":\"q2\"}");
        AnswerErrorActicity report = launch(AnswerErrorActicity.class);
        ((EditText) child(report, 0)).setText("Paris is not the answer");
        child(report, 1).performClick();
        // The report screen finishes after sending, which happens off the test thread, so the test
        // waits for it before reading the server's reports.
        TestUtil.await(report::isFinishing);

        assertEquals("q2", server.reports.get(0).get("qid").getAsString());
        assertEquals("Paris is not the answer", server.reports.get(0).get("content").getAsString());
    }

    @Test
    public void picturesOpenForViewingAndBackCloses() throws Exception {
        AnalysisWebActivity activity = analysis();
        page(activity, "Operation", "{\"type\":\"view\",\"qid\":\"q1\",\"jsonAnswer\":[\"/pictures/d.jpg\"]}");
        // An Operation message of type view opens the preview with the single path given.
        assertEquals("/pictures/d.jpg", launch(OperaPicPreviewActivity.class).getIntent().getStringExtra("path"));

        page(activity, "Picture", "{\"type\":\"view\",\"qid\":\"q1\",\"picture_select\":\"1\",\"jsonAnswer\":[\"/pictures/a.jpg\",\"/pictures/b.jpg\"]}");
        PhotoActivity photo = launch(PhotoActivity.class);
        assertEquals(1, photo.getIntent().getIntExtra("mode", -1));
        // picture_select "1" opens the photo screen at position 1 in mode 1.
        assertEquals(1, photo.getIntent().getIntExtra("position", -1));

        activity.findViewById(R.id.backview).performClick();
        assertTrue(activity.isFinishing());
    }
}
