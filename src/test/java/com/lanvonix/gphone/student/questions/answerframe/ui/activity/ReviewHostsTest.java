/*
 * Tests the screens that show a paper for review. The analysis host must load the analysis page
 * and send each question with its answer. The mistake host must load its page, carry a MistakeNote
 * through NotesActicity and back, and open pictures in view or delete mode, with deletions
 * reported as PhotoDeleteBean events on the default EventBus.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lanvonix.gphone.student.Papers;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.common.Bean.PhotoDeleteBean;
import com.lanvonix.gphone.student.common.activity.PhotoActivity;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.util.WebViewPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hosts that show a paper for review: its analysis, and its wrong questions.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewHostsTest {
    @Before
    public void setUp() {
        WebViewPool.getInstance().init();
    }

    @Test
    public void theAnalysisHostShowsEachQuestionOnTheAnalysisPage() {
        AnalysisQuestionActivity activity = Papers.launch(AnalysisQuestionActivity.class, Papers.put(0, QuestionShowType.ANALYSIS));
        WebView page = Papers.webView(activity.findViewById(R.id.view_pager));
        // ANALYSIS mode loads the analysis.html asset into the page.
        assertEquals("file:///android_asset/js/analysis.html", shadowOf(page).getLastLoadedUrl());
        Papers.pageLoaded(page);
        String sent = shadowOf(page).getLastEvaluatedJavascript();
        // The analysis page is sent question data that includes the paper's answer ["7","8"],
        // escaped inside the message string.
        assertTrue(sent, sent.contains("QuestionMore") && sent.contains("\\\"answer\\\":[\\\"7\\\",\\\"8\\\"]"));
    }

    @Test
    public void aWrongQuestionsNoteComesBackToItsPage() throws Exception {
        MistakeAnalysisActivity activity = Papers.launch(MistakeAnalysisActivity.class, Papers.put(0, QuestionShowType.MISTAKE_ANALYSIS));
        WebView page = Papers.webView(activity.findViewById(R.id.view_pager));
        // MISTAKE_ANALYSIS mode loads the fail.html asset instead.
        assertEquals("file:///android_asset/js/fail.html", shadowOf(page).getLastLoadedUrl());
        Papers.pageLoaded(page);
        // The note message carries the question ids, the old note text and the note's picture
        // paths, which must survive the round trip.
        Papers.send(page, "MistakeNote", "{\"qid\":\"q1\",\"wqid\":\"w1\",\"content\":\"old\",\"jsonAnswer\":[\"/a.jpg\"]}");

        NotesActicity notesActivity = Papers.saveNote("new note");

        String sent = shadowOf(page).getLastEvaluatedJavascript();
        // The saved note comes back to the page as a MistakeNote message holding the new text and
        // the original picture path, and the notes screen finishes.
        assertTrue(sent, sent.contains("\"msgType\":\"MistakeNote\"") && sent.contains("new note") && sent.contains("/a.jpg"));
        assertTrue(notesActivity.isFinishing());
    }

    /**
     * Collects PhotoDeleteBean events. EventBus in this package finds subscriber methods by the
     * public name onEvent, so both the class and the method are public.
     */
    public static class Deletes {
        final List<PhotoDeleteBean> deleted = new ArrayList<>();

        public void onEvent(PhotoDeleteBean bean) {
            deleted.add(bean);
        }
    }

    @Test
    public void picturesOpenForViewingAndOnlyDeleteModeDeletes() throws Exception {
        MistakeAnalysisActivity activity = Papers.launch(MistakeAnalysisActivity.class, Papers.put(0, QuestionShowType.MISTAKE_ANALYSIS));
        WebView page = Papers.webView(activity.findViewById(R.id.view_pager));
        Papers.pageLoaded(page);
        // picture_select "1" opens PhotoActivity in mode 1, whose layout then holds two children.
        Papers.send(page, "Picture", "{\"picture_select\":\"1\",\"jsonAnswer\":[\"/a.jpg\",\"/b.jpg\"]}");
        Intent photo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, photo.getIntExtra("mode", -1));
        LinearLayout viewOnly = (LinearLayout) ((android.view.ViewGroup) Robolectric.buildActivity(PhotoActivity.class, photo).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, viewOnly.getChildCount());

        Deletes subscriber = new Deletes();
        // The subscriber is registered only around the delete click and unregistered afterwards,
        // so it receives events from this click alone.
        EventBus.getDefault().register(subscriber);
        ArrayList<String> paths = new ArrayList<>(List.of("/a.jpg", "/b.jpg"));
        // The event checked below ties these arguments to the result: 42 comes back as fromId, and
        // the second path, /b.jpg, comes back with deleteId 1.
        PhotoActivity.LaunchActivity(activity, paths, 1, 42, 0);
        PhotoActivity deleting = Robolectric.buildActivity(PhotoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) deleting.findViewById(android.R.id.content)).getChildAt(0);
        // Child 2 of the photo layout is the delete control in this mode.
        layout.getChildAt(2).performClick();
        EventBus.getDefault().unregister(subscriber);

        List<PhotoDeleteBean> deleted = subscriber.deleted;
        assertEquals(1, deleted.size());
        assertEquals(42, deleted.get(0).fromId);
        assertEquals(1, deleted.get(0).deleteId);
        assertEquals("/b.jpg", deleted.get(0).url);
    }
}
