package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.constant.Constants;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.bean.PaperBean;
import com.lanvonix.gphone.student.util.DataFetcher;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;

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
        server = new StubServer(0);
        Constants.host = "http://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The bank's paper with this id, put in DataFetcher under its id. */
    protected static Paper paper(String id) {
        for (JsonElement p : JsonParser.parseReader(new InputStreamReader(StubServer.class.getResourceAsStream("bank.json"))).getAsJsonObject().getAsJsonArray("papers")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                Paper paper = new Paper(new Gson().fromJson(p, PaperBean.class), QuestionShowType.ANSWER);
                DataFetcher.getInstance().putPaper(id, paper);
                return paper;
            }
        }
        throw new AssertionError(id);
    }

    protected static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the activity that was last asked for, with its Intent. */
    protected static <T extends Activity> T launch(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.web);
    }

    protected static void pageLoaded(Activity activity) {
        shadowOf(web(activity)).getWebViewClient().onPageFinished(web(activity), "file:///android_asset/js/answer.html");
    }

    /** The page sends a message. */
    protected static void page(Activity activity, String msgType, String data) {
        shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity),
                "jsbridge://bridge.example/?msgType=" + msgType + "&data=" + Uri.encode(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What native code sent the page last. */
    protected static JSONObject sent(Activity activity) throws JSONException {
        String js = shadowOf(web(activity)).getLastEvaluatedJavascript();
        return new JSONObject(js.substring("javascript:onNativeCallback(".length(), js.length() - 1));
    }

    protected static JSONObject data(Activity activity, String msgType) throws JSONException {
        assertEquals(msgType, sent(activity).getString("msgType"));
        return sent(activity).getJSONObject("data");
    }

    /** The child at this index path below the activity's content view. */
    protected static View child(Activity activity, int... path) {
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i : path) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return view;
    }
}
