/*
 * Runs the launcher against a local StubServer and reports what each screen shows. setUp starts
 * the server, points Constants.host at its port and initialises the WebViewPool before any
 * activity is built. One test clicks every paper button on the start screen, builds the screen
 * each click starts and marks its page loaded. The other test stops the server first and reads the
 * error text. tearDown stops the server after every test.
 */
package com.lanvonix.gphone.student;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lanvonix.gphone.student.constant.Constants;
import com.lanvonix.gphone.student.util.DataFetcher;
import com.lanvonix.gphone.student.util.WebViewPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as a user meets it: `mvn -B test -Dtest=MainActivityTest` (README) runs the app
 * against the stand-in server and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        // Constants.host is set from the port the server reports, so every request the app makes
        // during this test goes to this server.
        Constants.host = "http://127.0.0.1:" + server.port();
        WebViewPool.getInstance().init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLauncherOpensEachScreenWithAPaperFromTheServer() throws Exception {
        final ViewGroup buttons = (ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content);
        // The start screen is filled from another thread, so the test polls until its first
        // content child holds ten views: the status text at index 0, then the buttons the loop
        // walks from index 1.
        TestUtil.await(() -> ((ViewGroup) buttons.getChildAt(0)).getChildCount() == 10);
        ViewGroup main = (ViewGroup) buttons.getChildAt(0);
        System.out.println("Start screen: " + ((TextView) main.getChildAt(0)).getText());
        for (int i = 1; i < main.getChildCount(); i++) {
            main.getChildAt(i).performClick();
            // Each click must start an activity whose intent carries a DataFetcher key under
            // "extra_Paper", and the paper must already be stored under that key before the screen
            // is built.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(DataFetcher.getInstance().getPaper(intent.getStringExtra("extra_Paper")));
            // The screen is built from the class name in the intent, so the test follows whichever
            // class the launcher chose for that button.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Idling runs the work the new screen posted, so its WebView exists before it is
            // searched for.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            WebView page = Papers.webView(screen.getWindow().getDecorView());
            // After onPageFinished, the last script the screen evaluated is expected to carry a
            // QuestionMore message with the paper.
            Papers.pageLoaded(page);
            String shown = shadowOf(page).getLastEvaluatedJavascript();
            assertTrue(shown, shown.contains("QuestionMore"));
            // Only the first 300 characters of the script are printed, and Math.min keeps
            // substring in range when the script is shorter.
            System.out.println(((Button) main.getChildAt(i)).getText() + " → " + screen.getClass().getSimpleName()
                    + " loads " + shadowOf(page).getLastLoadedUrl() + " and sends it " + shown.substring(0, Math.min(300, shown.length())));
        }
    }

    @Test
    public void anUnreachableServerShowsItsMessage() throws Exception {
        // The server is stopped before the activity is built, so the launcher's first fetch cannot
        // connect.
        server.stop();
        final TextView status = (TextView) ((ViewGroup) ((ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The status text starts with "Loading" until the fetch ends, so this waits for the
        // outcome whether it succeeded or failed.
        TestUtil.await(() -> !status.getText().toString().startsWith("Loading"));
        assertTrue(status.getText().toString(), status.getText().toString().contains("refused"));
        // On failure the content holds only the status view, and no buttons were added.
        assertEquals(1, ((ViewGroup) status.getParent()).getChildCount());
    }
}
