/*
 * Robolectric tests of the exercise web screen, run against the stub server that WebTestBase
 * starts for each test. Each test asks that server for a generated paper through GenQuesRequest,
 * stores the first paper in DataFetcher and opens ExerciseWebActivity through its own launcher. It
 * then plays page messages and checks the progress bar, the leave dialog, toasts and the
 * submissions the server records. The server and Constants.host are shared per test, so a test
 * that stops the server must start another and repoint the host before the screen calls out again.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.exueeliannetwork.RequestBase;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.TestUtil;
import com.lanvonix.gphone.student.base.EXueELianBaseCallback;
import com.lanvonix.gphone.student.common.activity.PhotoActivity;
import com.lanvonix.gphone.student.constant.Constants;
import com.lanvonix.gphone.student.exercise.request.GenQuesRequest;
import com.lanvonix.gphone.student.homework.response.PaperResponse;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.classify.ClassifyDrawerLayout;
import com.lanvonix.gphone.student.util.DataFetcher;
import com.lanvonix.gphone.student.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseWebActivityTest extends WebTestBase {
    /**
     * The fromType for the normal exercise entry; fromHistoryLeavingSubmitsStraightAway uses the
     * same string with a "_history" suffix and gets no leave dialog.
     */
    private static final String FROM_EXERCISE = "mainActivity_fromtype_exxercise";

    /**
     * Two questions by default; leavingAfterAnsweringAsksAndSubmits checks that this count reaches
     * the screen's request.
     */
    private ExerciseWebActivity exercise(String fromType) throws Exception {
        return exercise(fromType, 2);
    }

    /** Asks the server for an exercise paper of count questions and opens it as the app does. */
    private ExerciseWebActivity exercise(String fromType, int count) throws Exception {
        GenQuesRequest request = new GenQuesRequest();
        request.count = count;
        // The callback runs off the test thread, so the response goes through an AtomicReference
        // that the await below polls.
        final AtomicReference<PaperResponse> response = new AtomicReference<>();
        request.startRequest(PaperResponse.class, new EXueELianBaseCallback<PaperResponse>() {
            @Override
            protected void onResponse(RequestBase request, PaperResponse paperResponse) {
                response.set(paperResponse);
            }

            // Failures are ignored, so a failed request leaves the reference null and the await
            // never succeeds.
            @Override
            public void onFail(RequestBase request, Error error) {
            }
        });
        TestUtil.await(() -> response.get() != null);
        // Only the first paper in the response is used, and it is shown in ANSWER mode.
        Paper paper = new Paper(response.get().getData().get(0), QuestionShowType.ANSWER);
        // The launcher gets only the paper id, so the paper must be stored under that id first;
        // aLaunchWithoutAPaperClosesQuietly shows that an id with nothing stored makes the screen
        // finish.
        DataFetcher.getInstance().putPaper(paper.getId(), paper);
        // The request is handed over too, and getGenQuesRequest later returns it with its count.
        ExerciseWebActivity.launch(host(), paper.getId(), fromType, request);
        return launch(ExerciseWebActivity.class);
    }

    /**
     * Saves q1 once empty and once with an answer, then presses back and returns the confirm
     * dialog that this opens.
     */
    private Dialog answerAndLeave(ExerciseWebActivity activity) throws Exception {
        page(activity, "SavaAnswer", "{\"qid\":\"q1\"}");
        page(activity, "SavaAnswer", "{\"qid\":\"q1\",\"jsonAnswer\":[\"7\",\"8\"]}");
        // Two saves for the same qid, one of them empty, move the progress bar to 1, not 2.
        assertEquals(1, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void leavingAfterAnsweringAsksAndSubmits() throws Exception {
        ExerciseWebActivity activity = exercise(FROM_EXERCISE);
        assertEquals(2, activity.getGenQuesRequest().count);
        // Confirming starts an asynchronous submit, and the screen finishes only after it, hence
        // the await.
        answerAndLeave(activity).findViewById(R.id.button_yes).performClick();
        TestUtil.await(activity::isFinishing);

        assertEquals("e1", server.submissions.get(0).get("paperId").getAsString());
        // A score of 1 here and 2 in theOralNoteAnswerIsStoredAndSubmitted follows the number of
        // answered questions in each test.
        assertEquals(1, server.submissions.get(0).get("score").getAsInt());
        assertTrue(server.submissions.get(0).has("begintime") && server.submissions.get(0).has("endtime"));
        assertEquals("0", server.submissions.get(0).get("costtime").getAsString());
    }

    @Test
    public void theOralNoteAnswerIsStoredAndSubmitted() throws Exception {
        ExerciseWebActivity activity = exercise(FROM_EXERCISE, 5);
        // Both q-note and q1 get non-empty answers, so the progress bar reads 2.
        page(activity, "SavaAnswer", "{\"qid\":\"q-note\",\"jsonAnswer\":[\"rain\"]}");
        page(activity, "SavaAnswer", "{\"qid\":\"q1\",\"jsonAnswer\":[\"7\",\"8\"]}");
        assertEquals(2, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        TestUtil.await(activity::isFinishing);
        assertEquals(2, server.submissions.get(0).get("score").getAsInt());
    }

    @Test
    public void anEmptyCategoryOpensAnEmptyDrawer() throws Exception {
        ExerciseWebActivity activity = exercise(FROM_EXERCISE, 4);
        // With picture_select "1" the category opens a ClassifyDrawerLayout whose first child
        // holds just the one "Vegetables" entry.
        page(activity, "Classfy", "{\"qid\":\"q4\",\"content\":\"Vegetables\",\"picture_select\":\"1\"}");
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The drawer is added as the last child of the content view, on top of the screen's
        // layout.
        ViewGroup items = (ViewGroup) ((ClassifyDrawerLayout) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertEquals(1, items.getChildCount());
        assertEquals("Vegetables", ((TextView) items.getChildAt(0)).getText().toString());
    }

    @Test
    public void aFailedSubmitShowsRetryAndADataErrorCloses() throws Exception {
        ExerciseWebActivity activity = exercise(FROM_EXERCISE);
        Dialog dialog = answerAndLeave(activity);
        // With the server stopped the submit fails, and the same dialog stays open with a "Try
        // again" message instead of closing.
        server.stop();
        dialog.findViewById(R.id.button_yes).performClick();
        TextView message = (TextView) dialog.findViewById(R.id.message);
        TestUtil.await(() -> message.getText().toString().contains("Try again"));

        // The new server takes a free port, so the host must be repointed; stopServer in
        // WebTestBase then stops this one, because the field was reassigned.
        server = new StubServer(0);
        Constants.host = "http://127.0.0.1:" + server.port();
        dialog.findViewById(R.id.button_yes).performClick();
        TestUtil.await(activity::isFinishing);
        // The fresh server has no paper e1 and answers with a data error, which the screen shows
        // as a toast before finishing without offering a retry.
        assertEquals("no paper e1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWithoutAnswersClosesWithoutTheDialog() throws Exception {
        ExerciseWebActivity activity = exercise(FROM_EXERCISE);
        // With nothing answered, the back arrow finishes at once, without a dialog or a server
        // round trip.
        activity.findViewById(R.id.backview).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void fromHistoryLeavingSubmitsStraightAway() throws Exception {
        // Coming from history, back submits straight away with no dialog, so exactly one
        // submission arrives.
        ExerciseWebActivity activity = exercise("mainActivity_fromtype_exxercise_history");
        activity.onBackPressed();
        TestUtil.await(activity::isFinishing);
        assertEquals(1, server.submissions.size());
    }

    @Test
    public void resultsOfOtherScreensArrive() throws Exception {
        ExerciseWebActivity activity = exercise(FROM_EXERCISE);
        // The file is made at the app's picture save path so that the photo screen's delete
        // removes a real file.
        File photo = new File(FileUtil.getSavePicturePath("a.jpg"));
        assertTrue(photo.createNewFile());
        page(activity, "Picture", "{\"type\":\"view\",\"qid\":\"q1\",\"picture_select\":\"0\",\"jsonAnswer\":[\"" + photo + "\"]}");
        // Child 2 under PhotoActivity's root is the delete control; the page then receives
        // PictureDelete with this path as imgUrl, and the file is gone.
        child(launch(PhotoActivity.class), 2).performClick();
        assertEquals(photo.getPath(), data(activity, "PictureDelete").getJSONArray("picture").getJSONObject(0).getString("imgUrl"));
        assertFalse(photo.exists());
    }

    @Test
    public void aLaunchWithoutAPaperClosesQuietly() throws Exception {
        Activity host = host();
        // Each of the three launchers queues one Intent with no usable paper, and the loop takes
        // them back in the order they were started.
        AnalysisWebActivity.invoke(host, "");
        AnswerWebActivity.launch(host, "none", "homework");
        ExerciseWebActivity.launch(host, "none", FROM_EXERCISE, null);
        for (int i = 0; i < 3; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<? extends Activity> controller = create(intent);
            // The screen is already finishing right after onCreate, so each one gives up before it
            // is shown.
            assertTrue(controller.get().isFinishing());
            controller.destroy();
        }
    }

    /**
     * Builds whatever activity class the Intent names and runs only create, so the caller sees its
     * state right after onCreate; an unknown class fails the test as an AssertionError.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> create(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).create();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
