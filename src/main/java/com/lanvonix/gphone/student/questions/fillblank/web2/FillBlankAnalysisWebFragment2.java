/*
 * Shows the analysis view of a fill-blank question inside a WebView borrowed from WebViewPool
 * under the "analysis" key. When the pool reports the page loaded, the question data is serialized
 * to JSON and pushed to the page's onNativeCallback. "SavaAnswer" messages from the page replace
 * the answers held in mData. The isLoading and isShow flags together decide which bottom status
 * the hosting AnalysisQuestionActivity shows. The WebView is resumed or paused as the page or the
 * answer card changes visibility, and it goes back to the pool when the view is destroyed.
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
import com.lanvonix.gphone.student.customviews.PublicLoadLayout;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.AnalysisQuestionActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.analysisbase.AnalysisExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;
import com.lanvonix.gphone.student.questions.fillblank.FillBlankQuestion;
import com.lanvonix.gphone.student.util.LoginInfo;
import com.lanvonix.gphone.student.util.WebViewPool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillBlankAnalysisWebFragment2 extends AnalysisExerciseBaseFragment {
    /**
     * Question shown by this page. It is set through setData or restored from saved state, and it
     * receives the answers reported by the page.
     */
    private FillBlankQuestion mData;
    private FrameLayout mContentView;

    /**
     * Taken from the pool in initView and handed back in onDestroyView, which then sets it to
     * null.
     */
    private WebView mWebView;
    private PublicLoadLayout rootView;


    /**
     * Tracks whether the page is visible to the user. setStatus uses it with isLoading.
     */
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
        // Saved state is only used when setData has not already supplied a question, so a question
        // set before recreation is never overwritten.
        if (null != savedInstanceState) {
            if (null == mData) {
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
        // rootView must be assigned before initView runs, because initView looks up fl_content
        // inside it and shows its loading view.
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
        // The loading view stays up and isLoading stays true until the pool's onSuccess callback
        // fires.
        rootView.showLoadingView();
        isLoading=true;
        mWebView = WebViewPool.getInstance().get(new WebViewPool.loadSuccess() {
            @Override
            public void onSuccess() {

                try {
                    rootView.hiddenLoadingView();
                    isLoading=false;
                    // isLoading is cleared before setStatus runs, so a visible page switches its
                    // bottom status from 1 to 0 here.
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
        }, "analysis", getContext());
        // A pooled WebView may have been paused by whichever page used it before, so it is resumed
        // before being attached.
        mWebView.onResume();
        mContentView.addView(mWebView);

        // This call covers a page that is already visible while it is still loading, which reports
        // bottom status 1.
        setStatus();
    }


    /**
     * Builds {"msgType":"QuestionMore","data":{"question":...,"type":"init","stageId":...}} and
     * sends it to the page. mData must be set before the pool calls onSuccess.
     */
    private void JsFinished() throws JSONException {
        JSONObject mainObject = new JSONObject();
        mainObject.put("msgType", "QuestionMore");

        Gson gson = new Gson();
        List<PaperTestBean> list = new ArrayList();
        // A complex bean is sent whole. A plain bean is marked isChild "1" when this fragment is
        // nested in a parent fragment, and "0" otherwise.
        if (mData.getComplexBean() != null) {
            list.add(mData.getComplexBean());
        } else {
            PaperTestBean bean = mData.getBean();
            if (getParentFragment() != null) {
                bean.getQuestions().setIsChild("1");
            } else {
                bean.getQuestions().setIsChild("0");
            }
            list.add(bean);
        }
        // The list is serialized to a string first, so "question" holds JSON text rather than a
        // nested object.
        String dataJson = gson.toJson(list);

        JSONObject subObject = new JSONObject();
        subObject.put("question", dataJson);
        subObject.put("type", "init");
        subObject.put("stageId", LoginInfo.getStageid());
        mainObject.put("data", subObject);

        SendDataToJs(mainObject.toString());
    }

    private void JsToNative(String msgType, String data) {
        switch (msgType) {
            case "SavaAnswer":
                try {
                    // Every entry is parsed before mData is touched. A missing jsonAnswer key or a
                    // bad entry therefore leaves the previous answers unchanged.
                    JSONObject dataObject = new JSONObject(data);
                    JSONArray jsonArray = dataObject.getJSONArray("jsonAnswer");
                    ArrayList<String> stringAnswers = new ArrayList();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        stringAnswers.add(jsonArray.getString(i));
                    }
                    mData.getStringAnswers().clear();
                    mData.getStringAnswers().addAll(stringAnswers);
                    // The question counts as answered only if the list is non-empty and no entry
                    // is empty. For example, ["3",""] gives false, ["3","5"] gives true and []
                    // gives false.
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
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }


    }

    /**
     * Wraps data, which is JSON object text, as the argument of onNativeCallback. Any result from
     * the page is ignored, and exceptions are only logged.
     */
    protected void SendDataToJs(final String data) {
        try {
            // Above API 18, evaluateJavascript is used. Older versions fall back to a javascript:
            // URL.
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

    /**
     * Bottom status is 0 for a visible, loaded page and 1 for a visible, loading page. A hidden
     * page never changes the activity's status.
     */
    private void setStatus() {
        if (getActivity() instanceof AnalysisQuestionActivity) {
            if (!isLoading&&isShow) {
                ((AnalysisQuestionActivity) getActivity()).setBottomStatus(0);
            } else if (isShow&&isLoading) {
                ((AnalysisQuestionActivity) getActivity()).setBottomStatus(1);
            }
        }
    }

    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibilityChangedToUser(isVisibleToUser, invokeInResumeOrPause);
        // isShow is updated before setStatus so the new visibility is used. Becoming hidden does
        // not call setStatus.
        isShow = isVisibleToUser;
        if (isVisibleToUser) {
            setStatus();
        }
        setWebStatus(isVisibleToUser);
    }

    @Override
    public void onAnswerCardVisibleToUser(boolean isVisibleToUser) {
        super.onAnswerCardVisibleToUser(isVisibleToUser);
        // The WebView is paused while the answer card covers the page and resumed when the card
        // closes.
        setWebStatus(!isVisibleToUser);
    }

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
            // The WebView is detached from this layout before going back to the pool, so another
            // page can attach it.
            mContentView.removeView(mWebView);
            WebViewPool.getInstance().set(mWebView, "analysis");
            mWebView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After a normal onDestroyView the field is already null, so destroy runs only when that
        // method stopped before clearing it.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
