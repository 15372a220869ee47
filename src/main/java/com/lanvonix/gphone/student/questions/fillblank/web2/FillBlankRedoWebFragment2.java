/*
 * Shows a fill-blank question in a WebView taken from WebViewPool under the "misredo" key, for
 * redoing mistakes inside MistakeRedoActivity. Before the question is sent to the page, saved
 * answers and cost time are loaded from SaveAnswerDBHelper. Answers reported by the page are
 * stored back through saveAnswer, which also notifies an optional listener. "ToggleSoftKeyboard"
 * messages and keyboard visibility callbacks from the activity adjust the bottom padding, the
 * activity's bottom bar and the scrolling of a RedoComplexExerciseBaseFragment parent. The
 * keyboard listener and the EventBus subscription are only active while the page is visible.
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
import com.lanvonix.gphone.student.mistakeredo.MistakeRedoActivity;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.listener.OnAnswerStateChangedListener;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.answerbase.AnswerExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.answerbase.RedoComplexExerciseBaseFragment;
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

public class FillBlankRedoWebFragment2 extends AnswerExerciseBaseFragment implements KeyboardObserver.KeyBoardVisibleChangeListener {
    private FillBlankQuestion mData;
    private FrameLayout mContentView;
    /**
     * Taken from the pool in initView and returned in onDestroyView, which then sets it to null.
     */
    private WebView mWebView;
    private PublicLoadLayout rootView;

    public void hideBottomView() {
        // Removes the bottom padding so the page content uses the space the bottom bar would
        // cover.
        mContentView.setPadding(0, 0, 0, 0);
    }

    public void showBottomView() {
        // Reserves question_bottom_layout_height at the bottom so the bottom bar does not cover
        // the page content.
        mContentView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.question_bottom_layout_height));
    }

    private OnAnswerStateChangedListener mAnswerStateChangedListener;
    /**
     * Becomes true when the page reports an open keyboard with type "1". While it is true,
     * onKeyboardVisibleChange ignores the keyboard hiding and leaves the bottom bar hidden.
     */
    private boolean isToggleShow = false;

    private boolean isShow = false;

    private boolean isLoading=false;
    @Override
    public void setData(BaseQuestion node) {
        super.setData(node);
        mData = (FillBlankQuestion) node;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            if (null == mData) {
                // Saved state only fills in the question when setData has not already set one.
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
        // The loading view and isLoading remain set until the pool's onSuccess callback clears
        // them and sends the question.
        isLoading=true;
        mWebView = WebViewPool.getInstance().get(new WebViewPool.loadSuccess() {
            @Override
            public void onSuccess() {

                try {
                    rootView.hiddenLoadingView();
                    isLoading=false;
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
        }, "misredo", getContext());
        // A pooled WebView may have been paused by its previous user, so it is resumed before
        // being attached.
        mWebView.onResume();
        mContentView.addView(mWebView);

        // Covers a page that is already visible during loading, which gets bottom status 1.
        // onSuccess calls setStatus again once isLoading is false.
        setStatus();
    }

    private void setStatus() {
        if (getActivity() instanceof MistakeRedoActivity) {
            // Status 0 means visible and loaded, and status 1 means visible and still loading.
            // Hidden pages leave the activity's status alone.
            if (!isLoading && isShow) {
                ((MistakeRedoActivity) getActivity()).setBottomStatus(0);
            } else if (isShow && isLoading) {
                ((MistakeRedoActivity) getActivity()).setBottomStatus(1);
            }
        }
    }


    /**
     * Sends the same "QuestionMore" init message as the analysis page, but first restores saved
     * answers into the bean.
     */
    private void JsFinished() throws JSONException {
        JSONObject mainObject = new JSONObject();
        mainObject.put("msgType", "QuestionMore");

        Gson gson = new Gson();
        List<PaperTestBean> list = new ArrayList();
        if (mData.getComplexBean() != null) {
            // For a complex question, only the first child's saved answers are restored. That
            // child is changed in place, so the complex bean that is sent carries the restored
            // answers.
            initAnswer(mData.getComplexBean().getQuestions().getChildren().get(0));
            list.add(mData.getComplexBean());
        } else {
            PaperTestBean paperTestBean = initAnswer(mData.getBean());
            if (getParentFragment() != null) {
                paperTestBean.getQuestions().setIsChild("1");
            } else {
                paperTestBean.getQuestions().setIsChild("0");
            }
            list.add(paperTestBean);
        }
        // The list becomes JSON text, so "question" carries a string rather than a nested object.
        String dataJson = gson.toJson(list);
        JSONObject subObject = new JSONObject();
        subObject.put("question", dataJson);
        subObject.put("type", "init");
        subObject.put("stageId", LoginInfo.getStageid());
        mainObject.put("data", subObject);
        SendDataToJs(mainObject.toString());
    }

    private PaperTestBean initAnswer(PaperTestBean paperTestBean) {
        // Answers and cost time are read under the same key built from id, pid and qid. The cost
        // time is written even when no answer JSON is stored.
        String answerJson = SaveAnswerDBHelper.getAnswerJson(SaveAnswerDBHelper.makeId(paperTestBean.getId(), paperTestBean.getPid(), paperTestBean.getQid()));
        long costTime = SaveAnswerDBHelper.getCosttime(SaveAnswerDBHelper.makeId(paperTestBean.getId(), paperTestBean.getPid(), paperTestBean.getQid()));
        paperTestBean.getQuestions().setCosttime(costTime);
        // An empty saved value leaves the existing jsonAnswer list as it was.
        if (!TextUtils.isEmpty(answerJson)) {
            try {
                JSONArray array = new JSONArray(answerJson);
                paperTestBean.getQuestions().getJsonAnswer().clear();
                for (int i = 0; i < array.length(); i++) {
                    // Saved entries replace the jsonAnswer list. If the stored JSON is malformed,
                    // entries read before the error stay added.
                    paperTestBean.getQuestions().getJsonAnswer().add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return paperTestBean;
    }

    /**
     * Called by EventBus on the main thread for every posted SoftKeyboardBean, but only while this
     * page is registered, which is while it is visible.
     */
    public void onEventMainThread(SoftKeyboardBean bean) {
        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        // Sends {"msgType":"HideSoftKeyboard","data":{}} so the page closes its own keyboard.
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("msgType", "HideSoftKeyboard");
            JSONObject subObject = new JSONObject();
            mainObject.put("data", subObject);
            SendDataToJs(mainObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void JsToNative(String msgType, String data) {
        switch (msgType) {
            case "SavaAnswer":
                try {
                    // Parsing finishes before mData is cleared, so a malformed message leaves the
                    // stored answers and the answered flag unchanged.
                    JSONObject dataObject = new JSONObject(data);
                    JSONArray jsonArray = dataObject.getJSONArray("jsonAnswer");
                    ArrayList<String> stringAnswers = new ArrayList();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        stringAnswers.add(jsonArray.getString(i));
                    }

                    mData.getStringAnswers().clear();
                    mData.getStringAnswers().addAll(stringAnswers);
                    // The question counts as answered only when the list is non-empty and every
                    // entry is non-empty. For example, ["2","x"] gives true and ["2",""] gives
                    // false.
                    boolean hasAnswerInBlank = true;
                    if (mData.getStringAnswers().size() == 0) {
                        hasAnswerInBlank = false;
                    }
                    for (String answer : mData.getStringAnswers()) {
                        if (TextUtils.isEmpty(answer)) {
                            hasAnswerInBlank = false;
                            break;
                        }
                    }
                    mData.setHasAnswered(hasAnswerInBlank);
                    // Every accepted answer update is persisted and reported through saveAnswer.
                    saveAnswer(mData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "ToggleSoftKeyboard":
                try {
                    JSONObject dataObject = new JSONObject(data);
                    // A missing visible key throws JSONException, which skips the whole toggle. A
                    // missing type becomes "", which leaves isToggleShow unchanged.
                    String visible = dataObject.getString("visible");
                    String type = dataObject.optString("type");
                    // visible "0" means the keyboard closed, so the bottom padding comes back. For
                    // example, {"visible":"1","type":"1"} sets isToggleShow, removes the padding,
                    // hides the bar and stops the parent from scrolling.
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
                    // visible must be an integer string, because it is parsed and passed straight
                    // to setBottomHidden.
                    if (getActivity() instanceof MistakeRedoActivity) {
                        ((MistakeRedoActivity) getActivity()).setBottomHidden(Integer.parseInt(visible));
                    }

                    // Inside a complex question, the parent stops scrolling and resets its height
                    // while the keyboard is open, and scrolls again once it closes.
                    if (getParentFragment() != null && getParentFragment() instanceof RedoComplexExerciseBaseFragment) {
                        if (visible.equals("0")) {
                            ((RedoComplexExerciseBaseFragment) getParentFragment()).setCanScroll(true);
                        } else {
                            ((RedoComplexExerciseBaseFragment) getParentFragment()).setCanScroll(false);
                            ((RedoComplexExerciseBaseFragment) getParentFragment()).resetHeight();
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
    public void onKeyboardVisibleChange(boolean visible, int height) {
        try {
            if (visible ||  isToggleShow ) {
                return;
            }
            ((MistakeRedoActivity) getActivity()).setBottomHidden(0);
            if(getParentFragment() != null) {
                ((RedoComplexExerciseBaseFragment) getParentFragment()).setCanScroll(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the JSON text as the argument of onNativeCallback. Above API 18 it uses
     * evaluateJavascript and ignores the result. Older versions load a javascript: URL instead.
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
        // Resuming or pausing the WebView comes first. The keyboard listener and the EventBus
        // subscription then follow visibility, so only the visible page reacts to keyboard changes
        // and SoftKeyboardBean events.
        setWebStatus(isVisibleToUser);
        if (isVisibleToUser) {
            isShow = true;
            setStatus();
            ((MistakeRedoActivity) getActivity()).addKeyboardVisibleChangeListener(this);
            try {
                // Exceptions from register are logged and ignored.
                EventBus.getDefault().register(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isShow = false;
            ((MistakeRedoActivity) getActivity()).removeKeyBoardVisibleChangeListener(this);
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

    private void setWebStatus(boolean isVisibleToUser) {
        try {
            if (isVisibleToUser) {
                mWebView.onResume();
            } else {
                // A page that is being hidden first gets a HideSoftKeyboard message, and is then
                // paused.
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
            // The EventBus subscription is dropped here as well, since the view may be destroyed
            // while the page is still registered.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The WebView is detached before going back to the pool so another page can attach it.
            mContentView.removeView(mWebView);
            WebViewPool.getInstance().set(mWebView, "misredo");
            mWebView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveAnswer(BaseQuestion bean) {
        // The base class's saveAnswer runs first. The listener then receives mData, whichever bean
        // was passed in.
        super.saveAnswer(bean);
        if (mAnswerStateChangedListener != null) {
            mAnswerStateChangedListener.onAnswerStateChanged(mData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWebView is non-null only if onDestroyView did not reach the line that clears it.
        if (mWebView != null) {
            mWebView.destroy();
        }

    }


    /**
     * Optional listener that is told after every saveAnswer. Null means nobody is notified.
     */
    public void setAnswerStateChangedListener(OnAnswerStateChangedListener answerStateChangedListener) {
        mAnswerStateChangedListener = answerStateChangedListener;
    }
}
