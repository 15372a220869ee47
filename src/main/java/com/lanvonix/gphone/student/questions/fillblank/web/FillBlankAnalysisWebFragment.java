/*
 * Shows the analysis view of a fill-in-the-blank question in a WebView page and exchanges JSON
 * messages with that page. When the page finishes loading, the question is serialized with Gson
 * and pushed to the page's onNativeCallback function. The page reports back by navigating to
 * jsbridge URLs, which the WebViewClient intercepts and routes to JsToNative. The question is held
 * in mData, which is set through setData or restored from the saved state under "key_question".
 * The WebView is paused and resumed as the fragment's visibility changes, and it is destroyed
 * together with the view.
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
import com.lanvonix.gphone.student.constant.Constants;
import com.lanvonix.gphone.student.customviews.PublicLoadLayout;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.analysisbase.AnalysisExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;
import com.lanvonix.gphone.student.questions.fillblank.FillBlankQuestion;
import com.lanvonix.gphone.student.util.LoginInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillBlankAnalysisWebFragment extends AnalysisExerciseBaseFragment {

    /**
     * Container found as fl_content; onDestroyView detaches the WebView from it before destroying
     * it.
     */
    private FrameLayout mContentView;
    private WebView mWebView;
    private FillBlankQuestion mData;
    private PublicLoadLayout rootView;

    public void setData(BaseQuestion data) {
        super.setData(data);
        // The same object goes to the base class; passing anything other than a FillBlankQuestion
        // throws ClassCastException here.
        mData = (FillBlankQuestion) data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved copy is restored only when no data was set before creation, so a question
            // passed in through setData is not overwritten.
            if (mData == null) {
                setData((BaseQuestion) savedInstanceState.getSerializable("key_question"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back.
        outState.putSerializable("key_question", mData);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is wrapped in a PublicLoadLayout so a loading view can cover it; it
        // is inflated with attachToRoot false because setContentView adds it.
        rootView = new PublicLoadLayout(getContext());
        View content = inflater.inflate(R.layout.fragment_fillblank_web, container, false);
        rootView.setContentView(content);

        // initView looks views up through rootView, so rootView must be assigned first.
        initView();
        setQaNumber(rootView);
        setQaName(rootView);
        return rootView;
    }

    private void initView() {
        mContentView = rootView.findViewById(R.id.fl_content);
        mWebView = rootView.findViewById(R.id.web);
        // A wide viewport with overview mode fits the page width to the screen; JavaScript must be
        // on because the bridge depends on page script.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setWebChromeClient(new RXTWebChromeClient());
        mWebView.setWebViewClient(new RXTWebViewClient());

        // The loading view shown next stays up until onPageFinished hides it.
        mWebView.loadUrl(initUrl());
        rootView.showLoadingView();
    }

    private String initUrl() {
        // Debug builds load the page from a development server; release builds load the copy
        // bundled in assets.
        if (Constants.isDebug) {
            return "http://dev.example/trap/test/analysis.html";
        } else {
            return "file:///android_asset/js/analysis.html";
        }
    }

    /**
     * Builds {msgType:"QuestionMore", data:{question, type:"init", stageId}}, where question is a
     * JSON string holding a one-element list, not a nested object. A complex question is sent as
     * its complex bean. A single question is flagged isChild "1" when the fragment sits inside a
     * parent fragment and "0" otherwise.
     */
    private void JsFinished() throws JSONException {
        final JSONObject js = new JSONObject();
        js.put("msgType", "QuestionMore");
        Gson gson = new Gson();
        List<PaperTestBean> list = new ArrayList<PaperTestBean>();
        if (mData.getComplexBean() != null) {
            list.add(mData.getComplexBean());
        }else {
            PaperTestBean bean = mData.getBean();
            if(getParentFragment()!=null){
                bean.getQuestions().setIsChild("1");
            }else{
                bean.getQuestions().setIsChild("0");
            }
            list.add(bean);
        }
        String data = gson.toJson(list);
        JSONObject subObject = new JSONObject();
        subObject.put("question", data);
        subObject.put("type", "init");
        subObject.put("stageId", LoginInfo.getStageid());
        js.put("data", subObject);
        SendDataToJs(js.toString());
    }

    /**
     * Only "SavaAnswer" is handled; other types are ignored. The answers are collected into a new
     * list before the old ones are cleared, so a parse error leaves the previous answers in place
     * and is only logged.
     */
    private void JsToNative(String msgType, String data) {
        switch (msgType) {
            case "SavaAnswer":
                try {
                    JSONObject dataObject = new JSONObject(data);
                    JSONArray jsonArray = dataObject.getJSONArray("jsonAnswer");
                    ArrayList<String> stringAnswers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        stringAnswers.add(jsonArray.getString(i));
                    }
                    mData.getStringAnswers().clear();
                    mData.getStringAnswers().addAll(stringAnswers);
                    // hasAnswered is true only when the list is non-empty and every entry is
                    // non-empty; for example, ["3","","x"] gives false.
                    boolean hasAnswered = true;
                    if (mData.getStringAnswers().size() == 0) {
                        hasAnswered = false;
                    }
                    for (String s : mData.getStringAnswers()) {
                        if (TextUtils.isEmpty(s)) {
                            hasAnswered = false;
                            break;
                        }
                    }
                    mData.setHasAnswered(hasAnswered);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * data is inserted unchanged into the call expression, so it must be a valid JavaScript
     * expression such as a JSON object. API 19 and up uses evaluateJavascript and ignores the
     * result; older versions load a javascript: URL.
     */
    protected void SendDataToJs(final String data) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mWebView.evaluateJavascript("javascript:onNativeCallback(" + data + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            } else {
                mWebView.loadUrl("javascript:onNativeCallback(" + data + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibilityChangedToUser(isVisibleToUser, invokeInResumeOrPause);
        setWebStatus(isVisibleToUser);
    }

    @Override
    public void onAnswerCardVisibleToUser(boolean isVisibleToUser) {
        super.onAnswerCardVisibleToUser(isVisibleToUser);
        // Inverted on purpose: while the answer card covers the question, the page is paused.
        setWebStatus(!isVisibleToUser);
    }

    /**
     * Called before onCreateView, mWebView is still null; the resulting exception is caught and
     * logged.
     */
    private void setWebStatus(boolean isVisibleToUser) {
        try {
            if (isVisibleToUser) {
                mWebView.onResume();
            } else {
                mWebView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            mContentView.removeView(mWebView);
            mWebView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds no behaviour and only defers to the default client.
     */
    private class RXTWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private class RXTWebViewClient extends WebViewClient {
        /**
         * URLs that use the jsbridge scheme and the bridge authority are consumed by returning
         * true, so the WebView does not navigate to them. Their msgType and data query values go
         * to JsToNative. All other URLs get the default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isOver;
            Uri uri = Uri.parse(url);
            // The page sends its messages as jsbridge URLs
            if (uri.getScheme().equals("jsbridge") && uri.getAuthority().equals("bridge.example")) {
                String msgType = uri.getQueryParameter("msgType");
                String data = uri.getQueryParameter("data");
                JsToNative(msgType, data);
                isOver = true;
            } else {
                isOver = super.shouldOverrideUrlLoading(view, url);
            }
            return isOver;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each finished load sends the init message again. If JsFinished throws a
            // JSONException, the loading view stays visible.
            super.onPageFinished(view, url);
            try {
                JsFinished();
                rootView.hiddenLoadingView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
