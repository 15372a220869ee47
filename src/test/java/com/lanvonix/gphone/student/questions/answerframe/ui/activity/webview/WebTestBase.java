/*
 * Each test gets a stub server on a free port, with Constants.host pointed at it and the server
 * stopped afterwards. Launchers are called on a plain host activity. launch then takes the Intent
 * they queued and builds the target screen from it with a full setup. page pushes a page message
 * through Papers.send and idles the main looper, and data reads back the last script the screen
 * evaluated on its WebView.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvonix.gphone.student.Papers;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.constant.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the web question screens as the app and the page do: launches them with the Intent their
 * launcher made, and plays the page through their WebViewClient.
 */
public abstract class WebTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, and the host must be set before any screen
        // makes a request.
        server = new StubServer(0);
        Constants.host = "http://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Activity host() {
        // A fully set-up plain Activity that launchers can start screens from.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the activity that was last asked for, with its Intent. */
    protected static <T extends Activity> T launch(Class<T> type) {
        // This takes the oldest started Intent not yet taken, and the class check catches an
        // Intent queued by another launcher.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.web);
    }

    /** The page sends a message. */
    protected static void page(Activity activity, String msgType, String data) throws Exception {
        Papers.send(web(activity), msgType, data);
        // Idling runs the main-thread work the message posted, so its effects can be checked at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What native code sent the page last, which must be of this type. */
    protected static JSONObject data(Activity activity, String msgType) throws JSONException {
        String js = shadowOf(web(activity)).getLastEvaluatedJavascript();
        // Cuts the "javascript:onNativeCallback(" prefix and the closing ")", so
        // "javascript:onNativeCallback({...})" leaves "{...}"; only the last script is kept, so
        // earlier messages can't be read.
        JSONObject sent = new JSONObject(js.substring("javascript:onNativeCallback(".length(), js.length() - 1));
        assertEquals(msgType, sent.getString("msgType"));
        return sent.getJSONObject("data");
    }

    /** The child at this index path below the activity's content view. */
    protected static View child(Activity activity, int... path) {
        // The path starts at the layout root under content, and each index steps one level down.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i : path) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return view;
    }
}
