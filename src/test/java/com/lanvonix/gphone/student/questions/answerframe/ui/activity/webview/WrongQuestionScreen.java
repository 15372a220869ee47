/*
 * Base class for web-view screen tests. It registers each test instance with the default EventBus
 * before every test and unregisters it after. While registered, every MistakeDeleteMessage posted
 * is added to deleted in arrival order. awaitSent hands TestUtil.await a condition on the last
 * JavaScript evaluated on the activity's web view.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.app.Activity;

import com.lanvonix.gphone.student.TestUtil;
import com.lanvonix.gphone.student.user.mistake.response.MistakeDeleteMessage;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * The wrong-question screens' tests also hear the delete messages, and wait for the server's
 * answer to reach the page.
 */
public abstract class WrongQuestionScreen extends WebTestBase {
    /**
     * This list is per instance, and JUnit builds a new instance for each test method, so it
     * starts empty in every test.
     */
    protected final List<MistakeDeleteMessage> deleted = new ArrayList<>();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        // The default bus is one process-wide object, so this step is needed. Without it,
        // instances from earlier tests would stay subscribed and keep collecting messages.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus in this package finds handlers by the onEvent name and the parameter type, so
     * renaming this method stops delivery.
     */
    public void onEvent(MistakeDeleteMessage message) {
        deleted.add(message);
    }

    /** Runs the main looper until native code has sent the page a message holding this text. */
    protected static void awaitSent(Activity activity, String text) throws InterruptedException {
        // String.valueOf turns a null script, before anything was evaluated, into text, so the
        // contains check never throws.
        TestUtil.await(() -> String.valueOf(shadowOf(web(activity)).getLastEvaluatedJavascript()).contains(text));
    }
}
