/*
 * Tests AnswerWebActivity, the web answer screen, through WebTestBase's bridge helpers. answer
 * stores a paper in ANSWER mode and starts the screen with the "homework" argument. Tests send
 * messages as the page and read the data sent back to it, while checking SaveAnswerDBHelper rows,
 * the "paper" preferences and SpManager times. They cover saved answers and times, the complete
 * count, the answer card, connect and classify editing, the camera, photo deletion, drawings and
 * the timer.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvonix.gphone.student.Papers;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.common.activity.CameraActivity;
import com.lanvonix.gphone.student.common.activity.PhotoActivity;
import com.lanvonix.gphone.student.db.SaveAnswerDBHelper;
import com.lanvonix.gphone.student.db.SpManager;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.operation.OperaPicPreviewActivity;
import com.lanvonix.gphone.student.questions.operation.PaletteActivity;
import com.lanvonix.gphone.student.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnswerWebActivityTest extends WebTestBase {

    private AnswerWebActivity answer(int paper) {
        AnswerWebActivity.launch(host(), Papers.put(paper, QuestionShowType.ANSWER), "homework");
        return launch(AnswerWebActivity.class);
    }

    @Test
    public void thePageGetsThePaperWithTheAnswersAndTimesSavedBefore() throws Exception {
        // An answer and time are stored before the screen opens. The stored "12" reaches the page
        // as costtime 12000, a factor of 1000.
        SaveAnswerDBHelper.saveAnswer(SaveAnswerDBHelper.makeId("t2", "p1", "q2"), "[\"Paris\"]", "12");
        AnswerWebActivity activity = answer(0);
        Papers.pageLoaded(web(activity));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(activity).getSettings().getMixedContentMode());

        // question is a JSON array held as a string, and entry 1 holds q2's data under
        // "questions".
        JSONObject q2 = new JSONArray(data(activity, "QuestionMore").getString("question")).getJSONObject(1).getJSONObject("questions");
        assertEquals("[\"Paris\"]", q2.getJSONArray("jsonAnswer").toString());
        assertEquals(12000, q2.getLong("costtime"));
    }

    @Test
    public void answersAndTimesAreStoredAndBackStoresTheCompleteCount() throws Exception {
        AnswerWebActivity activity = answer(0);
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBar);
        // A save without its answer is passed over.
        page(activity, "SavaAnswer", "{\"qid\":\"q1\"}");
        // A complete answer for q1 counts, so progress reads 1 of the paper's 2 questions.
        page(activity, "SavaAnswer", "{\"qid\":\"q1\",\"jsonAnswer\":[\"7\",\"8\"],\"answerTime\":\"5\"}");
        assertEquals(1, progress.getProgress());
        assertEquals(2, progress.getMax());
        // SaveTime replaces the stored time, so the row holds 9 rather than the 5 sent with the
        // answer.
        page(activity, "SaveTime", "{\"qid\":\"q1\",\"answerTime\":\"9\"}");

        String id = SaveAnswerDBHelper.makeId("t1", "p1", "q1");
        assertEquals("[\"7\",\"8\"]", SaveAnswerDBHelper.getAnswerJson(id));
        assertEquals(9, SaveAnswerDBHelper.getCosttime(id));
        // Back writes the complete count to the "paper" preferences under complete_count_ plus the
        // paper id, then finishes the screen.
        activity.findViewById(R.id.backview).performClick();
        assertEquals(1, activity.getSharedPreferences("paper", 0).getInt("complete_count_p1", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReopenedPaperStartsFromTheStoredAnswers() throws Exception {
        // The answer is saved through the first screen. The reopened screen takes its progress
        // from the stored rows before any message arrives.
        page(answer(0), "SavaAnswer", "{\"qid\":\"q1\",\"jsonAnswer\":[\"7\",\"8\"],\"answerTime\":\"5\"}");
        AnswerWebActivity reopened = answer(0);
        assertEquals(1, ((ProgressBar) reopened.findViewById(R.id.progressBar)).getProgress());
        reopened.onBackPressed();
        assertEquals(1, reopened.getSharedPreferences("paper", 0).getInt("complete_count_p1", 0));
    }

    @Test
    public void theAnswerCardJumpsToTheQuestionChosen() throws Exception {
        AnswerWebActivity activity = answer(0);
        activity.findViewById(R.id.answercardview).performClick();
        // Idling lets the card fragment's transaction commit before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View card = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_answercard).getView();
        ((ViewGroup) ((ViewGroup) ((ViewGroup) card).getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject data = data(activity, "AnswerCardJump");
        // A plain question has no child, so child_index is -1.
        assertEquals(1, data.getInt("index"));
        assertEquals(-1, data.getInt("child_index"));
        // The card fragment is removed once the jump has been sent.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_answercard));
    }

    @Test
    public void aDeletedConnectPairLeavesTheRest() throws Exception {
        // Paper 1 holds the connect question q3 and the classify question q4.
        AnswerWebActivity activity = answer(1);
        // Each "a,b" entry is one pair, so two entries give two rows in the popup, the first shown
        // as "cat — meow".
        page(activity, "SavaAnswer", "{\"qid\":\"q3\",\"jsonAnswer\":[\"0,4\",\"1,5\"],\"answerTime\":\"3\"}");
        page(activity, "Connect", "{\"qid\":\"q3\"}");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView pairs = (RecyclerView) popup.getContentView().findViewById(R.id.recyclerView);
        assertEquals(2, pairs.getChildCount());
        assertEquals("cat — meow", ((TextView) ((ViewGroup) pairs.getChildAt(0)).getChildAt(0)).getText().toString());

        ((ViewGroup) pairs.getChildAt(0)).getChildAt(1).performClick();
        // Deleting the first row sends the remaining pairs, here only "1,5".
        JSONObject data = data(activity, "ConnectDelete");
        assertEquals("q3", data.getString("qid"));
        assertEquals("[\"1,5\"]", data.getJSONArray("jsonAnswer").toString());

        // Clear sends an empty answer list.
        popup.getContentView().findViewById(R.id.tv_clear).performClick();
        assertEquals(0, data(activity, "ConnectDelete").getJSONArray("jsonAnswer").length());
        // Back closes the open popup instead of leaving it shown.
        activity.onBackPressed();
        assertFalse(popup.isShowing());
    }

    @Test
    public void closingAClassifyItemRemovesEachChoiceWithItsText() throws Exception {
        AnswerWebActivity activity = answer(1);
        // The first entry "0,2" holds two choices of the first category. The classify message asks
        // for category "Fruit", whose rows are tagged apple and pear.
        page(activity, "SavaAnswer", "{\"qid\":\"q4\",\"jsonAnswer\":[\"0,2\",\"\"],\"answerTime\":\"3\"}");
        page(activity, "Classfy", "{\"qid\":\"q4\",\"content\":\"Fruit\",\"picture_select\":\"0\"}");
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The classify drawer is added as the last child of the content view.
        View drawer = content.getChildAt(content.getChildCount() - 1);

        ((ViewGroup) drawer.findViewWithTag("pear")).getChildAt(1).performClick();
        // The delete message keeps picture_select as it was sent and lists the remaining choices:
        // removing pear leaves ["0"].
        JSONObject data = data(activity, "ClassfyDelete");
        assertEquals("0", data.getString("picture_select"));
        assertEquals("[\"0\"]", data.getJSONArray("jsonAnswer").toString());
        // The pear row is taken out of the drawer.
        assertNull(drawer.findViewWithTag("pear"));

        ((ViewGroup) drawer.findViewWithTag("apple")).getChildAt(1).performClick();
        assertEquals("[]", data(activity, "ClassfyDelete").getJSONArray("jsonAnswer").toString());
        // Back hides the drawer instead of finishing the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, drawer.getVisibility());
    }

    @Test
    public void aPhotoFromTheCameraGoesToThePage() throws Exception {
        // The camera permission is granted first, so the picture request opens CameraActivity
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AnswerWebActivity activity = answer(0);
        page(activity, "Picture", "{\"type\":\"picture\",\"qid\":\"q1\"}");
        CameraActivity camera = launch(CameraActivity.class);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture result is returned with RESULT_OK and no data, and the screen then sends the
        // page a picture path under FileUtil's save folder.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

        JSONObject data = data(activity, "Picture");
        assertEquals("q1", data.getString("qid"));
        assertTrue(data.getJSONArray("picture").getJSONObject(0).getString("imgUrl").startsWith(FileUtil.getSavePicturePath("")));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aRefusedCameraIsSaid() throws Exception {
        // Without the permission granted, the picture request asks for it, and a denial shows the
        // no_camera_permissions toast.
        AnswerWebActivity activity = answer(0);
        page(activity, "Picture", "{\"type\":\"picture\",\"qid\":\"q1\"}");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_camera_permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureDeletedHereOrInThePhotoScreenIsDeleted() throws Exception {
        AnswerWebActivity activity = answer(0);
        File first = new File(FileUtil.getSavePicturePath("a.jpg"));
        File second = new File(FileUtil.getSavePicturePath("b.jpg"));
        // createNewFile returns false for a file that already exists, so leftover files fail the
        // test here.
        assertTrue(first.createNewFile() && second.createNewFile());
        // Type delete removes the file at once and sends its path back in a PictureDelete message.
        page(activity, "Picture", "{\"type\":\"delete\",\"qid\":\"q1\",\"picture_select\":\"0\",\"jsonAnswer\":[\"" + first + "\"]}");
        assertFalse(first.exists());
        assertEquals(first.getPath(), data(activity, "PictureDelete").getJSONArray("picture").getJSONObject(0).getString("imgUrl"));

        page(activity, "Picture", "{\"type\":\"view\",\"qid\":\"q1\",\"picture_select\":\"0\",\"jsonAnswer\":[\"" + second + "\"]}");
        PhotoActivity photo = launch(PhotoActivity.class);
        // picture_select "0" opens the photo screen in mode 0, where child 2 deletes the file and
        // also reports it to the page.
        assertEquals(0, photo.getIntent().getIntExtra("mode", -1));
        child(photo, 2).performClick();
        assertFalse(second.exists());
        assertEquals(second.getPath(), data(activity, "PictureDelete").getJSONArray("picture").getJSONObject(0).getString("imgUrl"));
    }

    @Test
    public void aDrawingIsSavedAndGoesToThePage() throws Exception {
        AnswerWebActivity activity = answer(0);
        page(activity, "Operation", "{\"type\":\"picture\",\"qid\":\"q1\",\"picture_select\":\"0\",\"jsonAnswer\":[]}");
        PaletteActivity palette = launch(PaletteActivity.class);
        View sheet = child(palette, 0);
        // A down and a move event draw one stroke, so the saved picture is not empty.
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 40, 0));
        child(palette, 1).performClick();

        // The drawing is saved under the ids t1, p1 and q1 joined with underscores, plus ".jpg".
        String path = FileUtil.getSavePicturePath("t1_p1_q1") + ".jpg";
        assertTrue(new File(path).length() > 0);
        JSONObject picture = data(activity, "Operation").getJSONArray("picture").getJSONObject(0);
        assertEquals(path, picture.getString("imgUrl"));
        // imgId repeats the picture_select value sent, "0".
        assertEquals("0", picture.getString("imgId"));

        page(activity, "Operation", "{\"type\":\"view\",\"qid\":\"q1\",\"picture_select\":\"0\",\"jsonAnswer\":[\"" + path + "\"]}");
        assertEquals(path, launch(OperaPicPreviewActivity.class).getIntent().getStringExtra("path"));
    }

    @Test
    public void theTimerCountsInFrontAndResumesFromTheStoredTotal() throws Exception {
        // 90 stored seconds display as "01:30".
        SpManager.setTotalTime("p1", 90);
        AnswerWebActivity.launch(host(), Papers.put(0, QuestionShowType.ANSWER), "homework");
        ActivityController<AnswerWebActivity> controller = Robolectric.buildActivity(AnswerWebActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TextView timer = (TextView) controller.get().findViewById(R.id.timer);
        assertEquals("01:30", timer.getText().toString());
        // Two seconds of looper time advance the display to "01:32", so the timer counts up from
        // the stored total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("01:32", timer.getText().toString());

        // While paused the timer stops: the five idle seconds are not added, and the total stored
        // by the end of stop and destroy is 92.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.stop().destroy();
        assertEquals(92, SpManager.getTotalTime("p1"));
    }
}
