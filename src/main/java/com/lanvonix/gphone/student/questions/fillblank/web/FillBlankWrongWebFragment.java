/*
 * Shows a fill-in-the-blank question for mistake review inside a WebView page and exchanges JSON
 * with it. After the page loads, the question bean is serialized with Gson and passed to the
 * page's onNativeCallback as it stands, with no saved-answer lookup. The page talks back through
 * jsbridge URLs. Answers update mData in memory only. MistakeNote opens NotesActicity and Picture
 * opens PhotoActivity, both tagged with this fragment's hashCode. A NotesMessage carrying the same
 * hashCode is relayed back to the page. EventBus registration lasts from onCreateView until
 * onDestroyView.
 */
package com.lanvonix.gphone.student.questions.fillblank.web;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.common.activity.PhotoActivity;
import com.lanvonix.gphone.student.constant.Constants;
import com.lanvonix.gphone.student.customviews.PublicLoadLayout;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.NotesActicity;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.wrongbase.WrongExercisbaseFragment;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;
import com.lanvonix.gphone.student.questions.fillblank.FillBlankQuestion;
import com.lanvonix.gphone.student.util.LoginInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillBlankWrongWebFragment extends WrongExercisbaseFragment {
    private PublicLoadLayout rootView;
    private FrameLayout mContentView;
    private WebView mWebView;
    private FillBlankQuestion mData;


    @Override
    public void setData(BaseQuestion data) {
        super.setData(data);
        // The cast requires the question to be a FillBlankQuestion; any other BaseQuestion throws
        // ClassCastException.
        mData = (FillBlankQuestion) data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores from the bundle only when setData has not already supplied a question.
        if(savedInstanceState != null && mData == null){
            setData((BaseQuestion) savedInstanceState.getSerializable(KEY));
        }
    }

    /**
     * Bundle key shared by onSaveInstanceState and onCreate for mData.
     */
    private static final String KEY = "key_question";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY, mData);

    }

    /**
     * Runs the base hiding, then also clears the content frame's bottom padding.
     */
    @Override
    public void hideBottomView() {
        super.hideBottomView();
        mContentView.setPadding(0, 0, 0, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = new PublicLoadLayout(getContext());
        View contentView = inflater.inflate(R.layout.fragment_fillblank_web, container, false);
        rootView.setContentView(contentView);
        initView();
        setQaNumber(rootView);
        setQaName(rootView);
        // Registered here and released in onDestroyView, so NotesMessage replies arrive even while
        // the fragment is not visible.
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void initView() {
        mContentView = rootView.findViewById(R.id.fl_content);
        mWebView = rootView.findViewById(R.id.web);
        WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true);//设置webview推荐使用的窗口，使html界面自适应屏幕
        settings.setLoadWithOverviewMode(true);//设置webview加载的页面的模式，也设置为true
        settings.setBlockNetworkImage(false);
        settings.setSupportZoom(true);//设置是否支持使用屏幕控件或手势进行缩放，默认是true，支持缩放.
        settings.setBuiltInZoomControls(true);//设置是否出现缩放工具
        // JavaScript is needed for onNativeCallback and the jsbridge messages; app cache and DOM
        // storage are not enabled on this page.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setMixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setWebChromeClient(new RXTWebChromeClient());
        mWebView.setWebViewClient(new RXTWebViewClient());
        mWebView.loadUrl(initUrl());
        rootView.showLoadingView();
    }

    /**
     * Uses the test server page when Constants.isDebug is set, otherwise the bundled asset page.
     */
    private String initUrl() {
        String url;
        if (Constants.isDebug) {
            url = "http://test.example/trap/test/fail.html";
        } else {
            url = "file:///android_asset/js/fail.html";
        }
        return url;
    }

    /**
     * Builds the same QuestionMore init message as the answering screen, but sends the bean with
     * whatever answers it already holds. isChild is set to "1" or "0" only for a standalone
     * question; a complex bean is sent unchanged.
     */
    private void JsFinished() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("msgType", "QuestionMore");
        Gson gson = new Gson();
        List<PaperTestBean> paperTestBeans = new ArrayList<>();
        if (mData.getComplexBean() == null) {
            PaperTestBean bean = mData.getBean();
            if (getParentFragment() != null) {
                bean.getQuestions().setIsChild("1");
            } else {
                bean.getQuestions().setIsChild("0");
            }
            paperTestBeans.add(bean);
        } else {
            paperTestBeans.add(mData.getComplexBean());
        }
        String jsonPaperQuestionInfos = gson.toJson(paperTestBeans);
        JSONObject data = new JSONObject();
        data.put("question", jsonPaperQuestionInfos);
        data.put("type", "init");
        data.put("stageId", LoginInfo.getStageid());
        object.put("data", data);
        SendDataToJs(object.toString());
    }

    /**
     * Dispatches page messages by msgType; unmatched types are ignored.
     */
    private void JsToNative(String msgType, String data) {
        switch (msgType) {
            case "SavaAnswer":
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray answerResult = json.getJSONArray("jsonAnswer");
                    ArrayList<String> jsonAnswers = new ArrayList<>();
                    for (int i = 0; i < answerResult.length(); i++) {
                        jsonAnswers.add(answerResult.getString(i));
                    }
                    mData.getStringAnswers().clear();
                    mData.getStringAnswers().addAll(jsonAnswers);
                    // Answered only when the list is non-empty and has no empty entry, e.g. ["a",
                    // ""] gives false.
                    boolean hasAnswer = true;
                    if (mData.getStringAnswers().size() == 0) {
                        hasAnswer = false;
                    }
                    for (String a : mData.getStringAnswers()) {
                        if (TextUtils.isEmpty(a)) {
                            hasAnswer = false;
                            break;
                        }
                    }
                    // Only the in-memory answers and flag change; nothing is saved or counted
                    // here.
                    mData.setHasAnswered(hasAnswer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // qid, wqid and content fall back to empty strings via optString, but jsonAnswer, the
            // list of note image paths, is required. hashCode() goes along so the NotesMessage
            // reply can be matched to this fragment.
            case "MistakeNote":
                try {
                    JSONObject json = new JSONObject(data);
                    String qid = json.optString("qid");
                    String wqid = json.optString("wqid");
                    String content = json.optString("content");
                    JSONArray pathArray = json.getJSONArray("jsonAnswer");
                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i < pathArray.length(); i++) {
                        paths.add(pathArray.getString(i));
                    }
                    NotesActicity.invoke(getContext(), hashCode(), wqid, qid, content, paths);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Needs a jsonAnswer array of image paths and picture_select, the index to open first,
            // given as a numeric string for Integer.parseInt.
            case "Picture":
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray imgList = json.getJSONArray("jsonAnswer");
                    String position = json.getString("picture_select");
                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i < imgList.length(); i++) {
                        paths.add(imgList.getString(i));
                    }
                    PhotoActivity.LaunchActivity(getContext(), paths, Integer.parseInt(position), hashCode(), 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Ignores messages whose mViewHashCode differs from this fragment's hashCode, which was passed
     * when the notes screen was opened. Each path becomes an object with img and imgUrl set to the
     * same value, e.g. paths [a, b] give picture [{img:a, imgUrl:a}, {img:b, imgUrl:b}].
     */
    public void onEventMainThread(NotesActicity.NotesMessage message) {
        if (message.mViewHashCode == hashCode()) {
            try {
                JSONObject json = new JSONObject();
                json.put("msgType", "MistakeNote");
                JSONObject data = new JSONObject();
                JSONArray array = new JSONArray();
                for (String path : message.mPaths) {
                    JSONObject imgObj = new JSONObject();
                    imgObj.put("img", path);
                    imgObj.put("imgUrl", path);
                    array.put(imgObj);
                }
                data.put("content", message.mNotesContent);
                data.put("picture", array);
                json.put("data", data);
                SendDataToJs(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Calls the page's onNativeCallback with json inserted as an object literal; API 19 and later
     * use evaluateJavascript, older ones a javascript: URL, and any exception is logged.
     */
    protected void SendDataToJs(final String json) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mWebView.evaluateJavascript("javascript:onNativeCallback(" + json + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            } else {
                mWebView.loadUrl("javascript:onNativeCallback(" + json + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibilityChangedToUser(isVisibleToUser,invokeInResumeOrPause);
        setWebStatus(isVisibleToUser);
    }

    /**
     * The argument is inverted: the WebView pauses while the answer card is shown and resumes when
     * it is hidden.
     */
    @Override
    public void onAnswerCardVisibleToUser(boolean isVisibleToUser) {
        super.onAnswerCardVisibleToUser(isVisibleToUser);
        setWebStatus(!isVisibleToUser);
    }

    /**
     * Pauses or resumes the WebView's processing; exceptions, such as after destruction, are
     * logged.
     */
    private void setWebStatus(boolean isResume){
        try {
            if (isResume) {
                mWebView.onResume();
            } else {
                mWebView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches and destroys the WebView, then ends the EventBus registration made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            mContentView.removeView(mWebView);
            mWebView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Intercepts jsbridge URLs with authority bridge.example, passing their msgType and data query
     * values to JsToNative; all other URLs load normally.
     */
    private class RXTWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            Uri uri = Uri.parse(url);
            if (uri.getScheme().equals("jsbridge") && uri.getAuthority().equals("bridge.example")) {
                String msgType = uri.getQueryParameter("msgType");
                String data = uri.getQueryParameter("data");
                JsToNative(msgType, data);
                result = true;
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // The question is sent only after the page has loaded; a JSONException skips
                // hiddenLoadingView and the loading view stays.
                FillBlankWrongWebFragment.this.JsFinished();
                rootView.hiddenLoadingView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds nothing beyond WebChromeClient; onProgressChanged only calls super.
     */
    private class RXTWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }
}
