/*
 * Gives tests papers built from the bank.json test resource and hands them to screens the way the
 * app does. put stores a Paper in the DataFetcher singleton under a key. launch starts an activity
 * with that key in the "extra_Paper" extra. webView finds the page inside it, and pageLoaded and
 * send play the page's side of the bridge by calling the WebViewClient the screen installed.
 * saveNote continues a flow only after a MistakeNote message has started NotesActicity.
 */
package com.lanvonix.gphone.student;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.NotesActicity;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.bean.PaperBean;
import com.lanvonix.gphone.student.util.DataFetcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Papers from the stand-in server's bank, put in DataFetcher as the app does.
 */
public class Papers {
    public static PaperBean bean(int index) {
        // bank.json is parsed anew on every call, so each returned PaperBean is a fresh object
        // that a test may change without affecting later calls.
        JsonObject bank = JsonParser.parseReader(new InputStreamReader(Papers.class.getResourceAsStream("/stubserver/bank.json"))).getAsJsonObject();
        // index picks an entry of the "papers" array, and an index past its end makes
        // JsonArray.get throw.
        return new Gson().fromJson(bank.getAsJsonArray("papers").get(index), PaperBean.class);
    }

    public static String put(int index, QuestionShowType type) {
        // The same index and show type always produce the same key, so a second put for them
        // targets the key the first one used.
        String key = "paper" + index + type;
        DataFetcher.getInstance().putPaper(key, new Paper(bean(index), type));
        return key;
    }

    public static <T extends Activity> T launch(Class<T> activity, String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("extra_Paper", key);
        // setup takes the activity through create, start and resume, and the looper is then idled
        // so work posted during start-up has run before the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Plays the user in the NotesActicity that the last MistakeNote opened: writes the note and
     * saves it.
     */
    public static NotesActicity saveNote(String text) {
        Intent notes = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails at once if the activity started last is not the notes screen.
        assertEquals(NotesActicity.class.getName(), notes.getComponent().getClassName());
        NotesActicity notesActivity = Robolectric.buildActivity(NotesActicity.class, notes).setup().get();
        // The form is taken to be a LinearLayout whose first child is the text field and whose
        // last child is the save button.
        LinearLayout form = (LinearLayout) ((ViewGroup) notesActivity.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(text);
        ((Button) form.getChildAt(form.getChildCount() - 1)).performClick();
        return notesActivity;
    }

    /**
     * The first WebView under the view, in layout order.
     */
    public static WebView webView(View view) {
        // isShown is false for a WebView that is hidden or sits under a hidden parent, so only a
        // visible page is returned.
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order and stops at the first match. It returns
            // null when no shown WebView lies under the view.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Plays the page: it has loaded, then sends one message through the bridge.
     */
    public static void pageLoaded(WebView view) {
        // Calls the app's own WebViewClient directly, so only the screen's onPageFinished handler
        // runs and no page is actually loaded.
        shadowOf(view).getWebViewClient().onPageFinished(view, "file:///android_asset/js/answer.html");
    }

    public static void send(WebView view, String msgType, String data) throws Exception {
        // The message arrives as a navigation the client intercepts. The data is URL-encoded so
        // the JSON's quotes, brackets and ampersands reach the handler as one query value.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "jsbridge://bridge.example/?msgType=" + msgType + "&data=" + URLEncoder.encode(data, "UTF-8"));
    }
}
