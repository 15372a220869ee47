/*
 * Shows a fill-in-the-blank question in a WebView page so that it can be answered again, inside
 * the mistake-redo activity. Before the init message is sent to the page, answers and cost time
 * stored in the local database are merged into the question. Answers the page reports through
 * jsbridge URLs are written to mData and passed to saveAnswer, which also notifies an optional
 * listener. Keyboard messages from the page switch the bottom padding, the activity's bottom bar
 * and the parent fragment's scrolling. isToggleShow records whether the page's own keyboard is
 * open, so that a native keyboard-hidden callback does not bring the bar back while it is open.
 * The keyboard listener and the EventBus registration are active only while the fragment is
 * visible to the user.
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
import com.lanvonix.gphone.student.mistakeredo.MistakeRedoActivity;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.listener.OnAnswerStateChangedListener;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.answerbase.AnswerExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.answerbase.RedoComplexExerciseBaseFragment;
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

public class FillBlankRedoWebFragment extends AnswerExerciseBaseFragment implements KeyboardObserver.KeyBoardVisibleChangeListener {

    private FrameLayout mContentView;
    private FillBlankQuestion mData;
    private WebView mWebView;
    private OnAnswerStateChangedListener mAnswerStateChangedListener;
    private PublicLoadLayout rootView;

    /**
     * Set to true only when the page reports visible other than "0" with type "1", and cleared
     * only by visible "0" with type "1". onKeyboardVisibleChange restores the bottom bar only
     * while this is false.
     */
    private boolean isToggleShow = false;

    /**
     * Removes the bottom padding so the page uses the full height while a keyboard is open.
     */
    public void hideBottomView() {
        mContentView.setPadding(0, 0, 0, 0);
    }

    public void showBottomView() {
        // Reserves question_bottom_layout_height pixels at the bottom, the space the bottom bar
        // covers.
        mContentView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.question_bottom_layout_height));
    }

    public void setData(BaseQuestion data) {
        super.setData(data);
        mData = (FillBlankQuestion) data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved copy is restored only when setData has not already supplied a question.
            if (mData == null) {
                setData((BaseQuestion) savedInstanceState.getSerializable("key_question"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("key_question", mData);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = new PublicLoadLayout(getContext());
        View content = inflater.inflate(R.layout.fragment_fillblank_web, container, false);
        rootView.setContentView(content);

        initView();
        setQaNumber(rootView);
        setQaName(rootView);
        return rootView;
    }

    private void initView() {
        mContentView = rootView.findViewById(R.id.fl_content);
        mWebView = rootView.findViewById(R.id.web);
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

        mWebView.loadUrl(initUrl());
        rootView.showLoadingView();
    }

    private String initUrl() {
        if (Constants.isDebug) {
            // The answering page, not the analysis page.
            return "http://dev.example/trap/test/answer.html";
        } else {
            return "file:///android_asset/js/answer.html";
        }
    }

    private void JsFinished() throws JSONException {
        final JSONObject js = new JSONObject();
        js.put("msgType", "QuestionMore");
        Gson gson = new Gson();
        List<PaperTestBean> list = new ArrayList<PaperTestBean>();
        PaperTestBean paperTestBean;
        if (mData.getComplexBean() != null) {
            // For a complex question, stored answers are loaded only for the first child, and the
            // whole complex bean is then sent.
            paperTestBean = initAnswer(mData.getComplexBean().getQuestions().getChildren().get(0));
            list.add(mData.getComplexBean());
        } else {
            // A single question gets its stored answers first and is then flagged isChild "1" or
            // "0", depending on whether a parent fragment hosts it.
            paperTestBean = initAnswer(mData.getBean());
            if (getParentFragment() != null) {
                paperTestBean.getQuestions().setIsChild("1");
            } else {
                paperTestBean.getQuestions().setIsChild("0");
            }
            list.add(paperTestBean);
        }
        String data = gson.toJson(list);
        JSONObject subObject = new JSONObject();
        subObject.put("question", data);
        subObject.put("type", "init");
        subObject.put("stageId", LoginInfo.getStageid());
        js.put("data", subObject);
        SendDataToJs(js.toString());
    }

    /** Fills the question with the saved answers and cost time from the local database. */
    private PaperTestBean initAnswer(PaperTestBean paperTestBean) {
        // Answer and cost time are looked up under the same id built from id, pid and qid. The
        // cost time is set even when no answer is stored. Stored answers replace jsonAnswer. If
        // the stored text is not a valid JSON array, the error is only logged.
        String answerJson = SaveAnswerDBHelper.getAnswerJson(SaveAnswerDBHelper.makeId(paperTestBean.getId(), paperTestBean.getPid(), paperTestBean.getQid()));
        long costTime = SaveAnswerDBHelper.getCosttime(SaveAnswerDBHelper.makeId(paperTestBean.getId(), paperTestBean.getPid(), paperTestBean.getQid()));
        paperTestBean.getQuestions().setCosttime(costTime);
        if (!TextUtils.isEmpty(answerJson)) {
            try {
                JSONArray array = new JSONArray(answerJson);
                paperTestBean.getQuestions().getJsonAnswer().clear();
                for (int i = 0; i < array.length(); i++) {
                    paperTestBean.getQuestions().getJsonAnswer().add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return paperTestBean;
    }

    /**
     * EventBus calls this on the main thread for each SoftKeyboardBean posted while the fragment
     * is registered; the bean's contents are not used.
     */
    public void onEventMainThread(SoftKeyboardBean bean) {
        hideSoftKeyboard();
    }

    /**
     * Asks the page to close its keyboard, sending an empty data object.
     */
    public void hideSoftKeyboard() {
        JSONObject js = new JSONObject();
        try {
            js.put("msgType", "HideSoftKeyboard");
            JSONObject subObject = new JSONObject();
            js.put("data", subObject);
            SendDataToJs(js.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unknown message types fall through the switch with no effect.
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
                    // hasAnswered is set before saveAnswer runs, so the listener sees the updated
                    // state. A parse error skips both steps.
                    mData.setHasAnswered(hasAnswered);
                    saveAnswer(mData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // A "visible" of "0" means the page keyboard closed: the bottom bar comes back and the
            // parent may scroll again. Any other value hides the bar, stops parent scrolling and
            // calls resetHeight. Only type "1" changes isToggleShow.
            case "ToggleSoftKeyboard":
                try {
                    JSONObject dataObject = new JSONObject(data);
                    String visible = dataObject.getString("visible");
                    // optString returns "" when type is missing, so isToggleShow stays unchanged.
                    // A missing "visible" throws a JSONException, which is caught, and nothing
                    // changes.
                    String type = dataObject.optString("type");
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
                    // The activity receives visible as an integer, for example "0" becomes 0,
                    // which shows its bottom bar.
                    if (getActivity() instanceof MistakeRedoActivity) {
                        ((MistakeRedoActivity) getActivity()).setBottomHidden(Integer.parseInt(visible));
                    }
                    if (getParentFragment() != null) {
                        if (getParentFragment() instanceof RedoComplexExerciseBaseFragment) {
                            if (visible.equals("0")) {
                                ((RedoComplexExerciseBaseFragment) getParentFragment()).setCanScroll(true);
                            } else {
                                ((RedoComplexExerciseBaseFragment) getParentFragment()).setCanScroll(false);
                                ((RedoComplexExerciseBaseFragment) getParentFragment()).resetHeight();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Reacts only when the native keyboard hides and the page has not reported its own keyboard
     * open. Example: after the page sends visible "1" with type "1", native hide events are
     * ignored until the page sends visible "0" with type "1".
     */
    @Override
    public void onKeyboardVisibleChange(boolean isShow, int keyboardHeight) {
        if (!isShow && !isToggleShow) {
            ((MistakeRedoActivity) (getActivity())).setBottomHidden(0);
            if (getParentFragment() != null) {
                ((RedoComplexExerciseBaseFragment) getParentFragment()).setCanScroll(true);
            }
        }
    }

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
        // The keyboard listener and the EventBus registration are held only while the fragment is
        // visible, so only the question on screen handles SoftKeyboardBean events. Errors from
        // EventBus are logged and ignored.
        setWebStatus(isVisibleToUser);
        if (isVisibleToUser) {
            ((MistakeRedoActivity) (getActivity())).addKeyboardVisibleChangeListener(this);
            try {
                EventBus.getDefault().register(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((MistakeRedoActivity) (getActivity())).removeKeyBoardVisibleChangeListener(this);
            try {
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onAnswerCardVisibleToUser(boolean isVisibleToUser) {
        // Unlike the analysis view, showing the answer card does not pause the page here.
        super.onAnswerCardVisibleToUser(isVisibleToUser);
    }

    private void setWebStatus(boolean isVisibleToUser) {
        try {
            if (isVisibleToUser) {
                mWebView.onResume();
            } else {
                // The page is asked to close its keyboard before it is paused, while its script is
                // still running.
                hideSoftKeyboard();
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
            // Unregisters again in case the view is destroyed while the fragment is still visible
            // and registered.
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


    @Override
    public void saveAnswer(BaseQuestion data) {
        super.saveAnswer(data);
        if (mAnswerStateChangedListener != null) {
            mAnswerStateChangedListener.onAnswerStateChanged(mData);
        }
    }

    private class RXTWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private class RXTWebViewClient extends WebViewClient {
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
            super.onPageFinished(view, url);
            try {
                JsFinished();
                rootView.hiddenLoadingView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * May stay null; saveAnswer checks for null before calling it.
     */
    public void setAnswerStateChangedListener(OnAnswerStateChangedListener answerStateChangedListener) {
        mAnswerStateChangedListener = answerStateChangedListener;
    }

}
