/*
 * Tests of the wrong-question book screen. open stores a MISTAKE_ANALYSIS paper, launches
 * MistakeWebActivity over the given wrong count and qids, and marks the page loaded. The page then
 * gets an init QuestionMore with the two questions of the stored paper. Later QuestionMore
 * messages load further questions by asking the server for the qids after the loaded ones. A
 * delete goes from tv_delete to QuestionQidH5 to the page, whose QuestionQid reply makes the
 * screen delete on the server and answer with MistakeDelete.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import com.lanvonix.gphone.student.Papers;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.TestUtil;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The wrong-question book: paper p1 (q1, q2) loaded of the wrong questions named.
 */
@RunWith(RobolectricTestRunner.class)
public class MistakeWebActivityTest extends WrongQuestionScreen {

    /**
     * wrongNum becomes the init count, and the argument 1 matches the init index checked in the
     * first test.
     */
    private MistakeWebActivity open(int wrongNum, String... qids) {
        MistakeWebActivity.LaunchActivity(host(), Papers.put(0, QuestionShowType.MISTAKE_ANALYSIS), "Wrong questions", "s1", "3", wrongNum, 1, new ArrayList<>(List.of(qids)));
        MistakeWebActivity activity = launch(MistakeWebActivity.class);
        Papers.pageLoaded(web(activity));
        return activity;
    }

    @Test
    public void thePageGetsTheWrongQuestionsAndMoreOnRequest() throws Exception {
        MistakeWebActivity activity = open(3, "q1", "q2", "q3");
        JSONObject init = data(activity, "QuestionMore");
        assertEquals("init", init.getString("type"));
        assertEquals(3, init.getInt("count"));
        assertEquals(1, init.getInt("index"));
        // The questions come as a JSON string inside the JSON data, so they are parsed a second
        // time.
        assertEquals(2, new JSONArray(init.getString("question")).length());

        // An empty request loads what follows q1 and q2, which is just q3.
        page(activity, "QuestionMore", "{}");
        awaitSent(activity, "\"type\":\"more\"");
        JSONArray more = new JSONArray(data(activity, "QuestionMore").getString("question"));
        assertEquals(1, more.length());
        assertEquals("q3", more.getJSONObject(0).getString("qid"));
    }

    @Test
    public void aNoteComesBackToThePage() throws Exception {
        MistakeWebActivity activity = open(3, "q1", "q2", "q3");
        // The note's jsonAnswer paths come back to the page as picture entries with an imgUrl
        // each.
        page(activity, "MistakeNote", "{\"qid\":\"q1\",\"wqid\":\"t1\",\"content\":\"\",\"jsonAnswer\":[\"/n.jpg\"]}");
        Papers.saveNote("carry the one");
        JSONObject note = data(activity, "MistakeNote");
        assertEquals("carry the one", note.getString("content"));
        assertEquals("/n.jpg", note.getJSONArray("picture").getJSONObject(0).getString("imgUrl"));
    }

    @Test
    public void deleteAsksThePageForTheQidAndDeletesThatQuestion() throws Exception {
        MistakeWebActivity activity = open(3, "q1", "q2", "q3");
        activity.findViewById(R.id.tv_delete).performClick();
        // The delete button only asks the page which qid is showing; data() fails unless the last
        // message sent is QuestionQidH5.
        data(activity, "QuestionQidH5");

        page(activity, "QuestionQid", "{\"qid\":\"q2\"}");
        awaitSent(activity, "MistakeDelete");
        assertEquals("q2", data(activity, "MistakeDelete").getString("qid"));
        assertEquals(List.of("q1", "q3"), server.wrong());
        assertEquals(1, deleted.size());
        assertEquals("q2", deleted.get(0).questionId);
        // Position 1 is q2's index among the loaded q1 and q2, and wrongNum 2 is what remains of 3
        // after one delete.
        assertEquals(1, deleted.get(0).position);
        assertEquals(2, deleted.get(0).wrongNum);
        assertEquals("s1", deleted.get(0).subjectId);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadsOneAtATimeAskingForTheIdsAfterTheLoadedOnes() throws Exception {
        MistakeWebActivity activity = open(3, "q1", "q2", "q3");
        // Two requests in a row still ask the server for q3 only once.
        page(activity, "QuestionMore", "{}");
        page(activity, "QuestionMore", "{}");
        awaitSent(activity, "\"type\":\"more\"");
        assertEquals(List.of("q3"), server.askedQids);
    }

    @Test
    public void afterADeleteMoreAsksForTheQidsThatFollow() throws Exception {
        MistakeWebActivity activity = open(4, "q1", "q2", "q3", "q4");
        page(activity, "QuestionQid", "{\"qid\":\"q1\"}");
        awaitSent(activity, "MistakeDelete");
        page(activity, "QuestionMore", "{}");
        awaitSent(activity, "\"type\":\"more\"");
        // After q1 is deleted, the next load asks for q3 and q4 together in one comma-joined
        // string.
        assertEquals(List.of("q3,q4"), server.askedQids);
    }

    @Test
    public void deletingAQuestionNotLoadedYetKeepsTheLoadedOnes() throws Exception {
        MistakeWebActivity activity = open(3, "q1", "q2", "q3");
        page(activity, "QuestionQid", "{\"qid\":\"q3\"}");
        awaitSent(activity, "MistakeDelete");
        // q3 was never loaded, so its record has position -1.
        assertEquals(-1, deleted.get(0).position);
    }

    @Test
    public void deletingTheLastWrongQuestionClosesTheScreen() throws Exception {
        MistakeWebActivity activity = open(2, "q1", "q2");
        page(activity, "QuestionQid", "{\"qid\":\"q1\"}");
        awaitSent(activity, "MistakeDelete");
        assertFalse(activity.isFinishing());
        // Deleting the second of two questions leaves none, and the screen then finishes.
        page(activity, "QuestionQid", "{\"qid\":\"q2\"}");
        TestUtil.await(activity::isFinishing);
        assertEquals(2, deleted.size());
    }

    @Test
    public void aRefusedDeleteKeepsTheQuestion() throws Exception {
        MistakeWebActivity activity = open(3, "q1", "q2", "q3");
        // The server refuses q9, and its message is shown as a toast.
        page(activity, "QuestionQid", "{\"qid\":\"q9\"}");
        TestUtil.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("not a wrong question: q9", ShadowToast.getTextOfLatestToast());
        assertTrue(deleted.isEmpty());
        // The last message sent is still the init QuestionMore, so no MistakeDelete went to the
        // page.
        data(activity, "QuestionMore");
        assertEquals(List.of("q1", "q2", "q3"), server.wrong());
    }
}
