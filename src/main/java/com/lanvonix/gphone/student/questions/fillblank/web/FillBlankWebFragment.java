/*
 * Shows a fill-in-the-blank question in a WebView page and exchanges JSON messages with that page
 * in both directions. When the page finishes loading, the question bean is serialized with Gson
 * and passed to the page's onNativeCallback function. Before that, the saved answer and cost time
 * are read back from SaveAnswerDBHelper. The page answers by navigating to jsbridge URLs, which
 * the WebViewClient intercepts and hands to JsToNative. Saved answers update mData, are persisted
 * and refresh progress. Keyboard toggles adjust the bottom padding, the activity's bottom bar and
 * the parent fragment's scrolling. Visibility changes pause or resume the WebView and add or
 * remove this fragment as an EventBus subscriber and keyboard listener.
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
import com.lanvonix.gphone.student.common.Bean.SoftKeyboardBean;
import com.lanvonix.gphone.student.constant.Constants;
import com.lanvonix.gphone.student.customviews.PublicLoadLayout;
import com.lanvonix.gphone.student.db.SaveAnswerDBHelper;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.AnswerQuestionActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.answerbase.AnswerComplexExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.answerbase.AnswerExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;
import com.lanvonix.gphone.student.questions.fillblank.FillBlankQuestion;
import com.lanvonix.gphone.student.util.KeyboardObserver;
import com.lanvonix.gphone.student.util.LoginInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillBlankWebFragment extends AnswerExerciseBaseFragment implements KeyboardObserver.KeyBoardVisibleChangeListener {
    /**
     * Bundle key under which mData is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY = "key_question";
    private PublicLoadLayout rootView;
    private FrameLayout mContentView;
    private WebView mWebView;
    private FillBlankQuestion mData;

    /**
     * Clears the bottom padding so the page can use the space the bottom bar held; JsToNative
     * calls this when the page reports its keyboard opened.
     */
    public void hideBottomView() {
        mContentView.setPadding(0, 0, 0, 0);
    }

    /**
     * Reserves question_bottom_layout_height pixels at the bottom so the bottom bar does not cover
     * the page; called when the page reports its keyboard closed.
     */
    public void showBottomView() {
        mContentView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.question_bottom_layout_height));
    }

    @Override
    public void setData(BaseQuestion data) {
        super.setData(data);
        // The cast requires every question given to this fragment to be a FillBlankQuestion; any
        // other BaseQuestion throws ClassCastException.
        mData = (FillBlankQuestion) data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores from the bundle only when setData has not already supplied a question, so data
        // handed in before creation is not replaced by saved state.
        if(savedInstanceState != null && mData == null){
            setData((BaseQuestion) savedInstanceState.getSerializable(KEY));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole question, including answers entered so far, for onCreate to restore.
        outState.putSerializable(KEY, mData);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The PublicLoadLayout wrapper lets a loading view cover the page until onPageFinished
        // hides it.
        rootView = new PublicLoadLayout(getContext());
        View contentView = inflater.inflate(R.layout.fragment_fillblank_web, container, false);
        rootView.setContentView(contentView);
        // initView must run after setContentView because it looks up fl_content and web inside
        // rootView.
        initView();
        setQaNumber(rootView);
        setQaName(rootView);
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
        // JavaScript must be on for the page's onNativeCallback function and for the jsbridge
        // navigations it makes back to native code.
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setWebChromeClient(new RXTWebChromeClient());
        mWebView.setWebViewClient(new RXTWebViewClient());
        // onPageFinished triggers JsFinished, so the question is sent only once the page is
        // loaded.
        mWebView.loadUrl(initUrl());
        rootView.showLoadingView();
    }

    /**
     * Uses the test server page when Constants.isDebug is set, otherwise the page bundled in the
     * app assets.
     */
    private String initUrl() {
        if (Constants.isDebug) {
            return "http://test.example/trap/test/answer.html";
        } else {
            return "file:///android_asset/js/answer.html";
        }
    }

    /**
     * Sends {msgType: QuestionMore, data: {question, type: init, stageId}} to the page. question
     * is a Gson JSON array string holding one PaperTestBean. For a standalone question, the bean
     * gets its saved answer restored and isChild set to "1" when nested in a parent fragment, else
     * "0". When the question is part of a complex question, the complex bean is sent whole after
     * its first child's answer is restored.
     */
    private void JsFinished() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("msgType", "QuestionMore");
        Gson gson = new Gson();
        List<PaperTestBean> paperTestBeans = new ArrayList<>();
        if (mData.getComplexBean() == null) {
            PaperTestBean bean = initAnswer(mData.getBean());
            if (getParentFragment() != null) {
                bean.getQuestions().setIsChild("1");
            } else {
                bean.getQuestions().setIsChild("0");
            }
            paperTestBeans.add(bean);
        } else {
            // Only child 0 gets its saved answer and cost time; the children list must hold at
            // least one entry or get(0) throws.
            initAnswer(mData.getComplexBean().getQuestions().getChildren().get(0));
            paperTestBeans.add(mData.getComplexBean());
        }
        String jsonPaperQuestionInfos = gson.toJson(paperTestBeans);
        JSONObject data = new JSONObject();
        // The question list is stored as a JSON string rather than a nested array, so the page
        // receives it as text inside the data object.
        data.put("question", jsonPaperQuestionInfos);
        data.put("type", "init");
        data.put("stageId", LoginInfo.getStageid());
        object.put("data", data);

        SendDataToJs(object.toString());
    }

    /**
     * Looks up the saved answer JSON and cost time under the key makeId builds from id, pid and
     * qid, and writes the cost time into the bean. If an answer exists, jsonAnswer is replaced
     * with its entries. The bean is changed in place and also returned.
     */
    private PaperTestBean initAnswer(PaperTestBean question) {
        String answerJson = SaveAnswerDBHelper.getAnswerJson(SaveAnswerDBHelper.makeId(question.getId(), question.getPid(), question.getQid()));
        long costTime = SaveAnswerDBHelper.getCosttime(SaveAnswerDBHelper.makeId(question.getId(), question.getPid(), question.getQid()));
        question.getQuestions().setCosttime(costTime);
        // An empty or absent saved answer leaves the bean's current jsonAnswer untouched; text
        // that is not a JSON array throws before clear, so the old entries also stay.
        if (!TextUtils.isEmpty(answerJson)) {
            try {
                JSONArray jsonAnswers = new JSONArray(answerJson);
                question.getQuestions().getJsonAnswer().clear();
                for (int i = 0; i < jsonAnswers.length(); i++) {
                    // Entries replace the list, so running this twice on the same bean keeps one
                    // copy of each.
                    question.getQuestions().getJsonAnswer().add(jsonAnswers.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return question;
    }

    /**
     * Sends a HideSoftKeyboard message with an empty data object; called for SoftKeyboardBean
     * events and before the WebView is paused.
     */
    public void hideSoftKeyboard() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", "HideSoftKeyboard");
            JSONObject object = new JSONObject();
            jsonObject.put("data", object);
            SendDataToJs(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches messages arriving from the page through jsbridge URLs by msgType; any value other
     * than the two cases is ignored.
     */
    private void JsToNative(String msgType, String data) {
        switch (msgType) {
            case "SavaAnswer":
                try {
                    // SavaAnswer data must be an object holding a jsonAnswer array; each entry
                    // becomes one blank's answer, replacing the previous list.
                    JSONObject json = new JSONObject(data);
                    JSONArray answerResult = json.getJSONArray("jsonAnswer");
                    ArrayList<String> jsonAnswers = new ArrayList<>();
                    for (int i = 0; i < answerResult.length(); i++) {
                        jsonAnswers.add(answerResult.getString(i));
                    }
                    mData.getStringAnswers().clear();
                    mData.getStringAnswers().addAll(jsonAnswers);
                    // Answered only when there is at least one entry and none is empty: ["3", ""]
                    // gives false, ["3", "x"] gives true, [] gives false.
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
                    mData.setHasAnswered(hasAnswer);
                    // Persisting and progress refresh come from the base fragment and run after
                    // mData holds the new answers and flag.
                    saveAnswer(mData);
                    updateProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "ToggleSoftKeyboard":
                try {
                    JSONObject json = new JSONObject(data);
                    // visible "0" means the page's keyboard closed, any other value that it
                    // opened; type "1" records the state in isToggleShow, which
                    // onKeyboardVisibleChange checks.
                    String visible = json.getString("visible");
                    String type = json.optString("type");
                    if (visible.equals("0")) {
                        if (type.equals("1")) {
                            isToggleShow = false;
                        }
                        showBottomView();
                    } else {
                        if (type.equals("1")) {
                            isToggleShow = true;
                        }
                        hideBottomView();
                    }
                    // visible must be numeric here because it is passed through Integer.parseInt.
                    if (getActivity() instanceof AnswerQuestionActivity) {
                        ((AnswerQuestionActivity) getActivity()).setBottomHidden(Integer.parseInt(visible));
                    }
                    // Inside a complex question, the parent stops scrolling and resets its height
                    // while the keyboard is open, and scrolls again once it closes.
                    if (getParentFragment() != null && getParentFragment() instanceof AnswerComplexExerciseBaseFragment) {
                        if (visible.equals("0")) {
                            ((AnswerComplexExerciseBaseFragment) getParentFragment()).setCanScroll(true);
                        } else {
                            ((AnswerComplexExerciseBaseFragment) getParentFragment()).setCanScroll(false);
                            ((AnswerComplexExerciseBaseFragment) getParentFragment()).resetHeight();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * True while the page reports a type-1 keyboard open; read by onKeyboardVisibleChange.
     */
    private boolean isToggleShow = false;

    @Override
    public void onKeyboardVisibleChange(boolean visible, int keyboardHeight) {
        // When the system keyboard closes and no type-1 keyboard is open, restores the bottom bar
        // and parent scrolling. The casts require an AnswerQuestionActivity host and an
        // AnswerComplexExerciseBaseFragment parent.
        if (visible == false && isToggleShow == false) {
            ((AnswerQuestionActivity) getActivity()).setBottomHidden(0);
            if (getParentFragment() != null) {
                ((AnswerComplexExerciseBaseFragment) getParentFragment()).setCanScroll(true);
            }
        }
    }


    /**
     * Calls the page's onNativeCallback with json placed directly into the script as an object
     * literal, so json must be valid JSON text. API 19 and later (above JELLY_BEAN_MR2) use
     * evaluateJavascript and ignore the result; older versions load a javascript: URL. Any
     * exception is logged and dropped.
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


    /**
     * EventBus main-thread handler; delivered only while registered, which
     * onVisibilityChangedToUser limits to when the fragment is visible.
     */
    public void onEventMainThread(SoftKeyboardBean keyboardEvent) {
        hideSoftKeyboard();
    }

    /**
     * Showing adds the keyboard listener and EventBus registration, and hiding removes both; the
     * try blocks absorb exceptions such as registering twice.
     */
    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser,boolean invokeInResumeOrPause) {
        super.onVisibilityChangedToUser(isVisibleToUser, invokeInResumeOrPause);
        setWebStatus(isVisibleToUser);
        if(isVisibleToUser){
            ((AnswerQuestionActivity)getActivity()).addKeyboardVisibleChangeListener(this);
            try {
                EventBus.getDefault().register(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            ((AnswerQuestionActivity)getActivity()).removeKeyBoardVisibleChangeListener(this);
            try {
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAnswerCardVisibleToUser(boolean isVisibleToUser) {
        super.onAnswerCardVisibleToUser(isVisibleToUser);
    }

    /**
     * On hide, HideSoftKeyboard is sent while the WebView still runs and only then is it paused.
     */
    private void setWebStatus(boolean isVisibleToUser){
        try {
            if (isVisibleToUser) {
                mWebView.onResume();
            } else {
                hideSoftKeyboard();
                mWebView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters in case the fragment was still visible, then detaches and destroys the WebView;
     * mWebView must not be used after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mContentView.removeView(mWebView);
            mWebView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Navigations with scheme jsbridge and authority bridge.example are passed to JsToNative with
     * their msgType and data query values and not loaded; other URLs get default handling.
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
                // A JSONException here skips hiddenLoadingView, so the loading view stays over the
                // page.
                FillBlankWebFragment.this.JsFinished();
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
