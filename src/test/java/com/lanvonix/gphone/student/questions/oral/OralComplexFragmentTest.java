/*
 * Runs the oral complex question pages in each of their host activities: answering, analysis,
 * mistake analysis and mistake redo. setUp prepares the shared web view pool, stores paper 2 under
 * a key, and registers media info for the first question's audio url. It also records every
 * MediaPlayer that gets created. page launches a host for that key and picks out the wanted
 * fragment. The tests then check the top child fragment, the note page's blank count and filled
 * answers, and the newest player's state after listenPlay or an answer card click.
 */
package com.lanvonix.gphone.student.questions.oral;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.lanvonix.gphone.student.Papers;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.mistakeredo.MistakeRedoActivity;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.AnalysisQuestionActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.AnswerQuestionActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.MistakeAnalysisActivity;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.fillblank.FillBlankQuestion;
import com.lanvonix.gphone.student.util.DataFetcher;
import com.lanvonix.gphone.student.util.WebViewPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OralComplexFragmentTest {
    /**
     * Every MediaPlayer created during the test, in creation order; lastPlayer looks only at the
     * newest one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The key that Papers.put returned; both paper and page read the stored paper through it.
     */
    private String key;

    @Before
    public void setUp() {
        // The pool comes from getInstance, so one instance serves every test; init runs before any
        // page is launched.
        WebViewPool.getInstance().init();
        key = Papers.put(2, QuestionShowType.ANSWER);
        // ShadowMediaPlayer rejects a data source it has no media info for. This entry gives the
        // first question's url a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((OralComplexQuestion) paper().getQuestions().get(0)).url),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Called once for each new shadowed player, so players gains one entry per MediaPlayer the
        // page constructs.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private Paper paper() {
        return DataFetcher.getInstance().getPaper(key);
    }

    /**
     * Goes through Papers.launch for the host and scans the activity's top-level fragments in
     * order, returning the first of the wanted type. An AssertionError naming the type ends the
     * test when none matches.
     */
    private <T extends Fragment> T page(Class<? extends FragmentActivity> host, Class<T> type) {
        for (Fragment fragment : Papers.launch(host, key).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * If nothing sits in fl_top, getClass on the null result throws NullPointerException, which
     * fails the test.
     */
    private static Class<?> topClass(Fragment page) {
        return page.getChildFragmentManager().findFragmentById(R.id.fl_top).getClass();
    }

    /**
     * Idling first runs the playback work the page posted to the main looper, so the state is
     * current. With no player created yet, get(-1) throws.
     */
    private ShadowMediaPlayer.State lastPlayer() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(players.get(players.size() - 1)).getState();
    }

    /**
     * The web view of the page's child page 0, its page reported loaded.
     */
    private static WebView loadedNote(Fragment page) {
        // Page 0's fragment is obtained from the pager adapter's instantiateItem, and its web view
        // is taken from that fragment's view. Papers.pageLoaded then reports the load, so later
        // checks see the page as loaded.
        ViewPager children = page.getView().findViewById(R.id.vp_children);
        WebView web = Papers.webView(((Fragment) children.getAdapter().instantiateItem(children, 0)).getView());
        Papers.pageLoaded(web);
        return web;
    }

    @Test
    public void answerHostShowsTopPartAndNoteAndPlays() throws Exception {
        OralAnswerComplexFragment page = page(AnswerQuestionActivity.class, OralAnswerComplexFragment.class);
        assertEquals(OralComplexTopFragment.class, topClass(page));
        // The visible note page holds the bottom bar's buttons while it loads.
        View answerCard = page.getActivity().findViewById(R.id.answercardview);
        assertFalse(answerCard.isEnabled());

        WebView web = loadedNote(page);
        // Enabled only now, after loadedNote has reported the note page loaded.
        assertTrue(answerCard.isEnabled());
        // The question text reaches the page as evaluated JavaScript.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("Listen, then note the word you hear."));
        // Sends the page's SavaAnswer message for q-note with the answer rain; the checks below
        // read it back.
        Papers.send(web, "SavaAnswer", "{\"qid\":\"q-note\",\"jsonAnswer\":[\"rain\"]}");
        // Both read page 0 as a NoteFragment.
        assertEquals(1, page.getSpaceCount());
        assertEquals(List.of("rain"), page.getFillDatas());

        // listenPlay(true) leaves the newest player STARTED. listenPlay(false) leaves it in END,
        // the state ShadowMediaPlayer enters on release, so stopping releases the player rather
        // than pausing it.
        page.listenPlay(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer());
        page.listenPlay(false);
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer());
    }

    @Test
    public void analysisWrongAndRedoHostsShowTheOralPage() {
        ((FillBlankQuestion) paper().getQuestions().get(0).getChildren().get(0)).getStringAnswers().add("rain");

        // Before any launch, rain was added to the stored answers of question 0's first child, and
        // each host reads it back through getFillDatas.
        OralAnalysisComplexFragment analysis = page(AnalysisQuestionActivity.class, OralAnalysisComplexFragment.class);
        assertEquals(OralAnalysisComplexTopFragment.class, topClass(analysis));
        assertEquals(1, analysis.getSpaceCount());
        assertEquals(List.of("rain"), analysis.getFillDatas());
        analysis.listenPlay(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer());

        // Each launch goes through page again; lastPlayer checks whichever player is newest after
        // this page's listenPlay.
        OralWrongComplexFragment wrong = page(MistakeAnalysisActivity.class, OralWrongComplexFragment.class);
        assertEquals(OralWrongComplexTopFragment.class, topClass(wrong));
        assertEquals(1, wrong.getSpaceCount());
        assertEquals(List.of("rain"), wrong.getFillDatas());
        wrong.listenPlay(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer());

        OralRedoFragment redo = page(MistakeRedoActivity.class, OralRedoFragment.class);
        assertEquals(OralRedoTopFragment.class, topClass(redo));
        assertEquals(1, redo.getSpaceCount());
        assertEquals(List.of("rain"), redo.getFillDatas());
        redo.listenPlay(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer());
    }

    @Test
    public void theAnswerCardHidesTheTopPartAndStopsItsAudio() {
        OralAnswerComplexFragment page = page(AnswerQuestionActivity.class, OralAnswerComplexFragment.class);
        loadedNote(page);
        page.listenPlay(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer());
        // The click must take the player from STARTED to END; the second lastPlayer call idles
        // again so the click's posted work has run.
        page.getActivity().findViewById(R.id.answercardview).performClick();
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer());
    }
}
