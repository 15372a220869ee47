/*
 * Tests AnswerQuestionActivity on paper 0 in ANSWER mode, with no server, since the paper comes
 * from the bank resource. setUp initialises the WebViewPool, launches the activity and finds its
 * shown page. Tests then mark the page loaded, exchange bridge messages, and check the bottom bar,
 * the progress bar, stored answers and the answer card.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanvonix.gphone.student.Papers;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.db.SaveAnswerDBHelper;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.fillblank.web2.FillBlankWebFragment2;
import com.lanvonix.gphone.student.util.WebViewPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnswerQuestionActivityTest {
    private AnswerQuestionActivity activity;
    private WebView page;

    @Before
    public void setUp() {
        WebViewPool.getInstance().init();
        activity = Papers.launch(AnswerQuestionActivity.class, Papers.put(0, QuestionShowType.ANSWER));
        page = Papers.webView(activity.findViewById(R.id.view_pager));
    }

    @Test
    public void answersAreSentKeptSavedAndCounted() throws Exception {
        // Loading: the bar's buttons wait for the page.
        assertFalse(activity.findViewById(R.id.answercardview).isEnabled());
        Papers.pageLoaded(page);
        // The answer card button becomes enabled only after onPageFinished.
        assertTrue(activity.findViewById(R.id.answercardview).isEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        String sent = shadowOf(page).getLastEvaluatedJavascript();
        // The qid appears escaped because the question data travels as a JSON string inside the
        // QuestionMore message.
        assertTrue(sent, sent.contains("\"msgType\":\"QuestionMore\"") && sent.contains("\\\"qid\\\":\\\"q1\\\""));

        // A partly filled answer is stored but not counted: progress stays 0 of the paper's two
        // questions.
        Papers.send(page, "SavaAnswer", "{\"qid\":\"q1\",\"jsonAnswer\":[\"7\",\"\"]}");
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBar);
        assertEquals(2, progress.getMax());
        assertEquals(0, progress.getProgress());
        // The stored row is keyed by makeId over the ids t1, p1 and q1 that the test paper uses.
        assertEquals("[\"7\",\"\"]", SaveAnswerDBHelper.getAnswerJson(SaveAnswerDBHelper.makeId("t1", "p1", "q1")));

        // Filling the second blank raises progress to 1 and replaces the stored answer for the
        // same id.
        Papers.send(page, "SavaAnswer", "{\"qid\":\"q1\",\"jsonAnswer\":[\"7\",\"8\"]}");
        assertEquals(1, progress.getProgress());
        assertEquals("[\"7\",\"8\"]", SaveAnswerDBHelper.getAnswerJson(SaveAnswerDBHelper.makeId("t1", "p1", "q1")));
    }

    @Test
    public void theAnswerCardClosesThePageKeyboardAndJumpsToTheChosenQuestion() {
        Papers.pageLoaded(page);
        // Opening the card first tells the page to hide its own keyboard.
        activity.findViewById(R.id.answercardview).performClick();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("HideSoftKeyboard"));
        // The card's first inner group holds the question items in a GridLayout at child 1.
        ViewGroup card = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.fragment_answercard)).getChildAt(0)).getChildAt(0);
        GridLayout items = (GridLayout) card.getChildAt(1);
        // The second item is labelled "2". Clicking it moves the pager to index 1 and empties the
        // card container.
        assertEquals("2", ((Button) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fragment_answercard)).getChildCount());
    }

    @Test
    public void thePageKeyboardHidesTheBottomBarUntilItCloses() throws Exception {
        Papers.pageLoaded(page);
        View bar = activity.findViewById(R.id.bottom_bar);
        View content = activity.findViewById(R.id.fl_content);
        // Type "1" with visible "1" is the page's own keyboard opening: the bar is hidden and the
        // content's bottom padding drops to 0.
        Papers.send(page, "ToggleSoftKeyboard", "{\"visible\":\"1\",\"type\":\"1\"}");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, content.getPaddingBottom());

        Papers.send(page, "ToggleSoftKeyboard", "{\"visible\":\"0\",\"type\":\"1\"}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Closing that keyboard restores the bar and a bottom padding equal to
        // question_bottom_layout_height.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.question_bottom_layout_height), content.getPaddingBottom());

        // The system keyboard closing brings the bar back only when the page did not mark its own
        // keyboard (type "1") as shown.
        FillBlankWebFragment2 fragment = (FillBlankWebFragment2) activity.getSupportFragmentManager().getFragments().get(0);
        Papers.send(page, "ToggleSoftKeyboard", "{\"visible\":\"1\",\"type\":\"1\"}");
        // The system keyboard reports closed while the page's own keyboard is marked shown, so the
        // bar stays hidden.
        fragment.onKeyboardVisibleChange(false, 0);
        assertEquals(View.GONE, bar.getVisibility());
        Papers.send(page, "ToggleSoftKeyboard", "{\"visible\":\"0\",\"type\":\"1\"}");
        // After the page closes its own keyboard, a type "0" opening still hides the bar, and only
        // the system keyboard closing brings it back.
        Papers.send(page, "ToggleSoftKeyboard", "{\"visible\":\"1\",\"type\":\"0\"}");
        assertEquals(View.GONE, bar.getVisibility());
        fragment.onKeyboardVisibleChange(false, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
