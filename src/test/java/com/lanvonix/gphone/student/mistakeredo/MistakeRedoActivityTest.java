/*
 * Tests redoing a question answered wrongly. setUp starts MistakeRedoActivity on paper 0 with the
 * local server, finds the shown page and marks it loaded. Tests then send SavaAnswer messages
 * through the bridge, click submit and wait on the main looper until the result image appears.
 * Other tests cover a complex question whose children sit in a nested pager, and a first page that
 * is visited again.
 */
package com.lanvonix.gphone.student.mistakeredo;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanvonix.gphone.student.Papers;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.TestUtil;
import com.lanvonix.gphone.student.constant.Constants;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.bean.PaperBean;
import com.lanvonix.gphone.student.questions.fillblank.web2.FillBlankWrongWebFragment2;
import com.lanvonix.gphone.student.util.DataFetcher;
import com.lanvonix.gphone.student.util.WebViewPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MistakeRedoActivityTest {
    private StubServer server;
    private MistakeRedoActivity activity;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        Constants.host = "http://127.0.0.1:" + server.port();
        WebViewPool.getInstance().init();
        // Paper 0 is shown in MISTAKE_REDO mode. The answers used below treat its first question,
        // q1, as having two blanks.
        activity = Papers.launch(MistakeRedoActivity.class, Papers.put(0, QuestionShowType.MISTAKE_REDO));
        page = Papers.webView(activity.findViewById(R.id.view_pager));
        Papers.pageLoaded(page);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends answer as q1's jsonAnswer, and answer is raw JSON spliced into the message, for
     * example ["7","8"]. The answer must enable submit; the helper then clicks it and waits until
     * iv_result is visible.
     */
    private ImageView submit(String answer) throws Exception {
        Papers.send(page, "SavaAnswer", "{\"qid\":\"q1\",\"jsonAnswer\":" + answer + "}");
        View submit = activity.findViewById(R.id.submit);
        assertTrue(submit.isEnabled());
        submit.performClick();
        final ImageView result = (ImageView) activity.findViewById(R.id.iv_result);
        TestUtil.await(() -> result.getVisibility() == View.VISIBLE);
        return result;
    }

    @Test
    public void aRightAnswerIsCheckedAndThePageTurnsToItsWrongQuestionView() throws Exception {
        // Submit starts disabled and stays disabled while one blank is empty, as the message with
        // ["7",""] shows.
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
        Papers.send(page, "SavaAnswer", "{\"qid\":\"q1\",\"jsonAnswer\":[\"7\",\"\"]}");
        assertFalse(activity.findViewById(R.id.submit).isEnabled());

        ImageView result = submit("[\"7\",\"8\"]");
        // getCreatedFromResId names the drawable that was set, so a right result is told from a
        // wrong one by resource id.
        assertEquals(R.drawable.answer_right, shadowOf(result.getDrawable()).getCreatedFromResId());
        // Idling lets the page change run. Afterwards the first fragment is the wrong-question
        // view and submit is disabled again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof FillBlankWrongWebFragment2);
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void aComplexQuestionIsSubmittedOnceItsChildrenAreAnswered() throws Exception {
        // Replaces setUp's activity with paper 2, whose question holds child questions in the
        // vp_children pager.
        activity = Papers.launch(MistakeRedoActivity.class, Papers.put(2, QuestionShowType.MISTAKE_REDO));
        ViewPager children = activity.findViewById(R.id.vp_children);
        // instantiateItem at position 0 returns the first child's fragment, and its view holds the
        // page that answers go to.
        page = Papers.webView(((Fragment) children.getAdapter().instantiateItem(children, 0)).getView());
        Papers.pageLoaded(page);
        // Before any child is answered, submit stays disabled.
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
        ImageView result = submit("[\"rain\"]");
        assertEquals(R.drawable.answer_right, shadowOf(result.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPageVisitedAgainIsSentOnlyTheNewestAnswer() throws Exception {
        // Builds a combined paper: paper 0's questions followed by paper 1's. It is stored under
        // "four" directly rather than through Papers.put, so that the pager has a position 2 to
        // turn to.
        PaperBean bean = Papers.bean(0);
        bean.getPaperTest().addAll(Papers.bean(1).getPaperTest());
        DataFetcher.getInstance().putPaper("four", new Paper(bean, QuestionShowType.MISTAKE_REDO));
        activity = Papers.launch(MistakeRedoActivity.class, "four");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Each round answers q1, turns to position 2 and back to 0, and then idles for one second
        // so delayed work after the return can run.
        for (String answer : new String[]{"[\"32\"]", "[\"0\"]"}) {
            Papers.send(firstPage(pager), "SavaAnswer", "{\"qid\":\"q1\",\"jsonAnswer\":" + answer + "}");
            pager.setCurrentItem(2, false);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            pager.setCurrentItem(0, false);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        String sent = shadowOf(firstPage(pager)).getLastEvaluatedJavascript();
        // The last script sent to the rebuilt first page must carry the second answer, ["0"]. The
        // backslashes appear because the answer JSON is escaped inside the message string.
        assertTrue(sent, sent.contains("\\\"jsonAnswer\\\":[\\\"0\\\"]"));
    }

    /**
     * Fetches page 0's WebView again and marks it loaded each time, because the fragment's view
     * may have been rebuilt after the pager turned.
     */
    private static WebView firstPage(ViewPager pager) {
        WebView web = Papers.webView(((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView());
        Papers.pageLoaded(web);
        return web;
    }

    @Test
    public void aWrongAnswerShowsWrong() throws Exception {
        // A 9 in the second blank instead of 8 is marked wrong.
        ImageView result = submit("[\"7\",\"9\"]");
        assertEquals(R.drawable.answer_wrong, shadowOf(result.getDrawable()).getCreatedFromResId());
    }
}
