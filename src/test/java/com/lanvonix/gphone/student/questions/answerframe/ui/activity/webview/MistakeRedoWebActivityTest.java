/*
 * Tests of the wrong-question redo screen. setUp stores a MISTAKE_REDO paper, launches
 * MistakeRedoWebActivity over four qids and marks its page loaded, which sends the page its first
 * QuestionMore. Each test then plays page messages or taps views. It checks what the screen sends
 * back to the page, the badge and popups, the UserEventManager log, and the stub server's lists of
 * wrong, asked and deleted questions.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanvonix.gphone.student.Papers;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.TestUtil;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Redoing wrong questions: paper p1 (q1, q2) loaded of q1..q4 (q3 connect, q4 classify).
 */
@RunWith(RobolectricTestRunner.class)
public class MistakeRedoWebActivityTest extends WrongQuestionScreen {
    /**
     * A new one for each test, made by setUp.
     */
    private MistakeRedoWebActivity activity;

    @Before
    public void setUp() throws Exception {
        // "s1" is the subject id that shows up in the log at the first test, and 4 is the count
        // sent in the first QuestionMore; the qid list is given as a mutable ArrayList.
        MistakeRedoWebActivity.LaunchActivity(host(), Papers.put(0, QuestionShowType.MISTAKE_REDO), "Wrong questions", "s1", "3", 4, new ArrayList<>(List.of("q1", "q2", "q3", "q4")));
        activity = launch(MistakeRedoWebActivity.class);
        // Marking the page loaded makes the screen send its init QuestionMore, which the first
        // test reads.
        Papers.pageLoaded(web(activity));
    }

    @Test
    public void anAnswerIsCheckedAndItsBadgeShowsForASecond() throws Exception {
        assertEquals(4, data(activity, "QuestionMore").getInt("count"));
        page(activity, "SavaAnswer", "{\"qid\":\"q1\"}");
        page(activity, "SavaAnswer", "{\"qid\":\"q1\",\"jsonAnswer\":[\"7\",\"8\"]}");
        // MisRedoSubmit is checked through the server, so the reply to the page is awaited rather
        // than read at once.
        page(activity, "MisRedoSubmit", "{\"qid\":\"q1\"}");
        awaitSent(activity, "\"msgType\":\"MisRedoSubmit\"");
        // Status 0 in the submit data goes together with the answer_right badge below.
        assertEquals(0, data(activity, "MisRedoSubmit").getJSONObject("submit").getJSONArray("data").getJSONObject(0).getInt("status"));
        View badge = activity.findViewById(R.id.answer_result);
        assertEquals(View.VISIBLE, badge.getVisibility());
        ImageView result = (ImageView) activity.findViewById(R.id.iv_result);
        assertEquals(R.drawable.answer_right, shadowOf(result.getDrawable()).getCreatedFromResId());
        assertEquals("mistakeRedoSubmit subjectId=s1", ShadowLog.getLogsForTag("UserEventManager").get(0).msg);
        // The main looper is paused, so the badge's delayed hide runs only when the test moves the
        // clock on by a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aRangeIsLoadedIntoItsSlotsAndWorksAsInTheOtherScreens() throws Exception {
        // Start and end index the qid list inclusively: indices 2 and 3 of [q1, q2, q3, q4] give
        // q3 and q4, so entry 1 of the reply is q4.
        page(activity, "QuestionMore", "{\"start\":\"2\",\"end\":\"3\"}");
        awaitSent(activity, "\"type\":\"more\"");
        JSONObject more = data(activity, "QuestionMore");
        assertEquals("2", more.getString("start"));
        assertEquals("q4", new JSONArray(more.getString("question")).getJSONObject(1).getString("qid"));

        // Two connect pairs give the popup's list two rows.
        page(activity, "SavaAnswer", "{\"qid\":\"q3\",\"jsonAnswer\":[\"0,4\",\"1,5\"]}");
        page(activity, "Connect", "{\"qid\":\"q3\"}");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(2, ((RecyclerView) popup.getContentView().findViewById(R.id.recyclerView)).getChildCount());
        // Back here closes the popup, not the screen, since the steps after it still use the
        // activity.
        activity.onBackPressed();
        // The classify drawer opens over the content as its last child and is visible.
        page(activity, "SavaAnswer", "{\"qid\":\"q4\",\"jsonAnswer\":[\"0,2\",\"\"]}");
        page(activity, "Classfy", "{\"qid\":\"q4\",\"content\":\"Fruit\",\"picture_select\":\"0\"}");
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, content.getChildAt(content.getChildCount() - 1).getVisibility());
        page(activity, "MistakeNote", "{\"qid\":\"q4\",\"wqid\":\"t4\",\"content\":\"\",\"jsonAnswer\":[]}");
        // saveNote plays the user saving the note, and the screen passes the text back to the page
        // in MistakeNote.
        Papers.saveNote("fruit grows on trees");
        assertEquals("fruit grows on trees", data(activity, "MistakeNote").getString("content"));
    }

    @Test
    public void theAnswerCardJumpsToTheChosenQuestion() throws Exception {
        activity.findViewById(R.id.answercardview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup card = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_answercard).getView();
        RecyclerView grid = (RecyclerView) card.getChildAt(1);
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, data(activity, "AnswerCardJump").getInt("index"));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_answercard));
    }

    @Test
    public void aRangePastTheEndIsCutToTheLastQid() throws Exception {
        // The qids from index 1 are q2, q3 and q4; end 9 is cut to the last index, 3, and the qids
        // are asked for as one comma-joined string.
        page(activity, "QuestionMore", "{\"start\":\"1\",\"end\":\"9\"}");
        awaitSent(activity, "\"type\":\"more\"");
        assertEquals(List.of("q2,q3,q4"), server.askedQids);
    }

    @Test
    public void queuedDeletionsReachTheServerOnlyOnBack() throws Exception {
        // Deletions are only queued, so the server still lists q1 to q3 afterwards.
        page(activity, "MistakeDelete", "{\"qid\":\"q1\"}");
        page(activity, "MistakeDelete", "{\"qid\":\"q2\"}");
        assertEquals(List.of("q1", "q2", "q3"), server.wrong());

        activity.onBackPressed();
        TestUtil.await(activity::isFinishing);
        // Back sends the queue and waits for it before finishing; records arrive in queue order,
        // and the second one carries wrongNum 2.
        assertEquals(List.of("q3"), server.wrong());
        assertEquals(2, deleted.size());
        assertEquals("q2", deleted.get(1).questionId);
        assertEquals(2, deleted.get(1).wrongNum);
    }

    @Test
    public void theBackArrowSendsTheQueuedDeletions() throws Exception {
        page(activity, "MistakeDelete", "{\"qid\":\"q2\"}");
        // The back arrow takes the same path as the back key.
        activity.findViewById(R.id.backview).performClick();
        TestUtil.await(activity::isFinishing);
        assertEquals(List.of("q1", "q3"), server.wrong());
        assertEquals("q2", deleted.get(0).questionId);
    }
}
