/*
 * Shows one fill-in-the-blank question in a WebView borrowed from a shared pool under the "answer"
 * key, and talks to the page through JSON messages passed to onNativeCallback. When the pool's
 * onSuccess callback fires, JsFinished loads any saved answer and cost time from
 * SaveAnswerDBHelper and sends the question as an "init" message. The page replies through
 * JsToNative with "SavaAnswer", which is saved and counted toward progress, or with
 * "ToggleSoftKeyboard", which moves the bottom bar. The isLoading and isShow flags are shared by
 * the load callback and the visibility callback, so setStatus gives the host activity the right
 * bottom status whichever event comes last. In onDestroyView the WebView goes back to the pool and
 * mWebView becomes null.
 */
package com.lanvonix.gphone.student.questions.fillblank.web2;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.common.Bean.SoftKeyboardBean;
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
import com.lanvonix.gphone.student.util.WebViewPool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for system keyboard changes so it can bring back the bottom bar when the keyboard closes
 * without the page asking for it.
 */
public class FillBlankWebFragment2 extends AnswerExerciseBaseFragment implements KeyboardObserver.KeyBoardVisibleChangeListener {

    private FillBlankQuestion mData;
    private WebView mWebView;
    /**
     * Set to true when the page reports the keyboard visible with type "1", and to false when it
     * reports it hidden with type "1". While it is true, a system keyboard-hidden event leaves the
     * bottom bar alone.
     */
    private boolean isToggleShow = false;
    private FrameLayout mContentView;
    private PublicLoadLayout rootView;
    /**
     * Whether the fragment is visible to the user. Only onVisibilityChangedToUser sets it.
     */
    private boolean isShow = false;
    /**
     * True from initView until the pool's onSuccess callback runs.
     */
    private boolean isLoading = false;

    public void hideBottomView() {
        mContentView.setPadding(0, 0, 0, 0);
    }

    public void showBottomView() {
        // Bottom padding equal to the bottom layout height keeps the web content above that
        // layout.
        mContentView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.question_bottom_layout_height));
    }

    @Override
    public void setData(BaseQuestion node) {
        super.setData(node);
        // The node must be a FillBlankQuestion, or this cast throws ClassCastException.
        mData = (FillBlankQuestion) node;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the process is recreated, the question comes back from the saved bundle, but only
        // if setData did not already supply it. This depends on FillBlankQuestion being
        // Serializable.
        if (savedInstanceState != null && null == mData) {
            setData((BaseQuestion) savedInstanceState.getSerializable("key_question"));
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
        rootView = new PublicLoadLayout(this.getContext());
        View view = inflater.inflate(R.layout.fragment_fillblank_web2, container, false);
        rootView.setContentView(view);
        initView();
        setQaNumber(rootView);
        setQaName(rootView);
        return rootView;
    }

    private void initView() {
        mContentView = rootView.findViewById(R.id.fl_content);
        rootView.showLoadingView();
        isLoading = true;
        // The callback can run after initView has returned, so the views and flags it touches must
        // already be set up here.
        mWebView = WebViewPool.getInstance().get(new WebViewPool.loadSuccess() {
            @Override
            public void onSuccess() {
                try {
                    rootView.hiddenLoadingView();
                    isLoading = false;
                    // isLoading is cleared before setStatus so the bar moves from status 1 to
                    // status 0.
                    JsFinished();
                    setStatus();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onJsToNative(String msgType, String data) {
                JsToNative(msgType, data);
            }
        }, "answer", getContext());
        // A pooled WebView may have been left paused by an earlier fragment's setWebStatus, so it
        // is resumed before use.
        mWebView.onResume();
        mContentView.addView(mWebView);
        // Covers a fragment that is already visible while the page loads: isShow is true and
        // isLoading is true, which gives status 1.
        setStatus();
    }

    private void setStatus() {
        // Does nothing while the fragment is hidden. While it is shown, the status is 0 once the
        // page has loaded and 1 while it is still loading.
        if (getActivity() instanceof AnswerQuestionActivity) {
            if (!isLoading && isShow) {
                ((AnswerQuestionActivity) getActivity()).setBottomStatus(0);
            } else if (isShow && isLoading) {
                ((AnswerQuestionActivity) getActivity()).setBottomStatus(1);
            }
        }
    }

    /**
     * Builds {"msgType":"QuestionMore","data":{"question":…,"type":"init","stageId":…}}. The
     * question list goes in as a Gson JSON string, not as a nested array, so the page must parse
     * it again.
     */
    private void JsFinished() throws JSONException {
        JSONObject message = new JSONObject();
        message.put("msgType", "QuestionMore");
        Gson gson = new Gson();
        List<PaperTestBean> paperTestBeans = new ArrayList<>();
        // For a complex question, only the first child gets its saved answer back, while the whole
        // complex bean is sent. get(0) needs at least one child.
        if (mData.getComplexBean() != null) {
            initAnswer(mData.getComplexBean().getQuestions().getChildren().get(0));
            paperTestBeans.add(mData.getComplexBean());
        } else {
            PaperTestBean bean = initAnswer(mData.getBean());
            // isChild is "1" when this fragment is nested inside a parent fragment, and "0" when
            // it stands alone.
            if (getParentFragment() != null) {
                bean.getQuestions().setIsChild("1");
            } else {
                bean.getQuestions().setIsChild("0");
            }
            paperTestBeans.add(bean);
        }

        String question = gson.toJson(paperTestBeans);

        JSONObject data = new JSONObject();
        data.put("question", question);
        data.put("type", "init");
        data.put("stageId", LoginInfo.getStageid());
        message.put("data", data);
        SendDataToJs(message.toString());
    }

    /**
     * Looks up the saved record by the id built from id, pid and qid. The cost time is always
     * copied in. A saved string such as ["3","x"] replaces jsonAnswer with "3" and "x". An empty
     * string leaves the answers as they are. A string that is not a JSON array throws before
     * clear() runs, so the existing answers stay.
     */
    private PaperTestBean initAnswer(PaperTestBean bean) {
        String answer = SaveAnswerDBHelper.getAnswerJson(SaveAnswerDBHelper.makeId(bean.getId(), bean.getPid(), bean.getQid()));
        long costtime = SaveAnswerDBHelper.getCosttime(SaveAnswerDBHelper.makeId(bean.getId(), bean.getPid(), bean.getQid()));

        bean.getQuestions().setCosttime(costtime);

        if (!TextUtils.isEmpty(answer)) {
            try {
                JSONArray array = new JSONArray(answer);
                bean.getQuestions().getJsonAnswer().clear();
                for (int i = 0; i < array.length(); i++) {
                    bean.getQuestions().getJsonAnswer().add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return bean;
    }

    /**
     * Sends HideSoftKeyboard with an empty data object. It is called from the EventBus event and
     * before the WebView is paused.
     */
    public void hideSoftKeyboard() {
        JSONObject message = new JSONObject();
        try {
            message.put("msgType", "HideSoftKeyboard");
            JSONObject data = new JSONObject();
            message.put("data", data);
            SendDataToJs(message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any msgType other than the two below is ignored.
     */
    private void JsToNative(String msgType, String data) {
        switch (msgType) {
            case "SavaAnswer":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray array = jsonObject.getJSONArray("jsonAnswer");
                    ArrayList<String> answer = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        answer.add(array.getString(i));
                    }
                    mData.getStringAnswers().clear();
                    mData.getStringAnswers().addAll(answer);
                    // An answer counts only when the list is not empty and every blank is filled.
                    // For example, ["3",""] gives false and [] gives false.
                    boolean hasAnswer = true;
                    if (mData.getStringAnswers().size() == 0) {
                        hasAnswer = false;
                    }
                    for (String str : mData.getStringAnswers()) {
                        if (TextUtils.isEmpty(str)) {
                            hasAnswer = false;
                            break;
                        }
                    }
                    mData.setHasAnswered(hasAnswer);
                    // The answer is saved first, then progress is refreshed with the new
                    // hasAnswered flag.
                    saveAnswer(mData);
                    updateProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "ToggleSoftKeyboard":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // visible is required, and if it is missing the JSONException is caught. type
                    // is optional; optString returns "" when it is missing, which leaves
                    // isToggleShow unchanged.
                    String visible = jsonObject.getString("visible");
                    String type = jsonObject.optString("type");
                    // A visible value of "0" means the keyboard is hidden, so the bottom padding
                    // comes back. Any other value removes the padding.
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
                    if (getActivity() instanceof AnswerQuestionActivity) {
                        ((AnswerQuestionActivity) getActivity()).setBottomHidden(Integer.parseInt(visible));
                    }

                    // Inside a complex parent, scrolling is turned off and the height is reset
                    // while the keyboard is shown, then scrolling is turned back on when it hides.
                    if (getParentFragment() != null) {
                        if (getParentFragment() instanceof AnswerComplexExerciseBaseFragment) {
                            if (visible.equals("0")) {
                                ((AnswerComplexExerciseBaseFragment) getParentFragment()).setCanScroll(true);
                            } else {
                                ((AnswerComplexExerciseBaseFragment) getParentFragment()).setCanScroll(false);
                                ((AnswerComplexExerciseBaseFragment) getParentFragment()).resetHeight();

                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onKeyboardVisibleChange(boolean visible, int keyboardHeight) {
        try {
            if (!visible && !isToggleShow) {
                ((AnswerQuestionActivity) getActivity()).setBottomHidden(0);
                if (getParentFragment() != null) {
                    ((AnswerComplexExerciseBaseFragment) getParentFragment()).setCanScroll(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON goes into the call as an object literal. For example,
     * {"msgType":"HideSoftKeyboard","data":{}} becomes
     * javascript:onNativeCallback({"msgType":"HideSoftKeyboard","data":{}}). evaluateJavascript is
     * used above API 18, with loadUrl below that. Calls made after onDestroyView hit a null
     * mWebView, and the exception is only logged.
     */
    protected void SendDataToJs(String data) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mWebView.evaluateJavascript("javascript:onNativeCallback(" + data + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        //此处为 js 返回的结果
                    }
                });
            } else {
                mWebView.loadUrl("javascript:onNativeCallback(" + data + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With greenrobot EventBus, the onEventMainThread name makes delivery happen on the main
     * thread. Events arrive only while the fragment is registered, which is only while it is
     * visible.
     */
    public void onEventMainThread(SoftKeyboardBean messageEvent) {
        hideSoftKeyboard();
    }

    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibilityChangedToUser(isVisibleToUser, invokeInResumeOrPause);
        // The WebView is resumed or paused before the flags and listeners are updated.
        setWebStatus(isVisibleToUser);
        if (isVisibleToUser == true) {
            isShow = true;
            setStatus();
            ((AnswerQuestionActivity) getActivity()).addKeyboardVisibleChangeListener(this);
            try {
                EventBus.getDefault().register(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isShow = false;
            ((AnswerQuestionActivity) getActivity()).removeKeyBoardVisibleChangeListener(this);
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
     * Before pausing, the page is told to hide its keyboard so that no input stays open behind a
     * paused WebView.
     */
    private void setWebStatus(boolean isResume) {
        try {
            if (isResume == true) {
                mWebView.onResume();
            } else {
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
            // Unregisters here too, because the view can be destroyed while the fragment is still
            // visible and registered.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The WebView goes back to the pool and the field is cleared, so onDestroy will not
            // destroy a shared instance.
            mContentView.removeView(mWebView);
            WebViewPool.getInstance().set(mWebView, "answer");
            mWebView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWebView is still set here only if handing it back in onDestroyView failed before the
        // field was cleared.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

}
