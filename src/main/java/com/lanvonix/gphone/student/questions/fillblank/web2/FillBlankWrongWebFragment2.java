/*
 * Shows a fill-in-the-blank question on mistake-review screens, in a WebView pooled under the
 * "mistake" key, using the same onNativeCallback JSON protocol. Once the page loads, JsFinished
 * sends the stored question as an "init" message, with no saved answers read from a database.
 * JsToNative keeps answers in memory only, opens NotesActicity for "MistakeNote", and opens
 * PhotoActivity for "Picture". Both activities get hashCode() as a tag, and a finished note comes
 * back as an EventBus NotesMessage carrying that tag, which is then passed on to the page.
 * EventBus stays registered from onCreateView until onDestroyView.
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
import com.lanvonix.gphone.student.common.activity.PhotoActivity;
import com.lanvonix.gphone.student.customviews.PublicLoadLayout;
import com.lanvonix.gphone.student.mistakeredo.MistakeRedoActivity;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.MistakeAnalysisActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.NotesActicity;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.wrongbase.WrongExercisbaseFragment;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;
import com.lanvonix.gphone.student.questions.fillblank.FillBlankQuestion;
import com.lanvonix.gphone.student.util.LoginInfo;
import com.lanvonix.gphone.student.util.WebViewPool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillBlankWrongWebFragment2 extends WrongExercisbaseFragment {

    private FillBlankQuestion mData;
    private WebView mWebView;
    private FrameLayout mContentView;
    private PublicLoadLayout rootView;
    /**
     * Whether the fragment is visible to the user. onVisibilityChangedToUser sets it directly.
     */
    private boolean isShow = false;
    /**
     * True from initView until the pool's onSuccess callback runs.
     */
    private boolean isLoading = false;

    @Override
    public void setData(BaseQuestion node) {
        super.setData(node);
        mData = (FillBlankQuestion) node;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && mData == null) {
            setData((BaseQuestion) savedInstanceState.getSerializable("key_question"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("key_question", mData);
    }

    @Override
    public void hideBottomView() {
        super.hideBottomView();
        mContentView.setPadding(0, 0, 0, 0);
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
        // Registered for the whole life of the view, not just while it is visible, so a note
        // result still arrives after NotesActicity has covered this page.
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void initView() {
        rootView.showLoadingView();
        isLoading = true;
        mContentView = rootView.findViewById(R.id.fl_content);
        // The "mistake" key keeps these WebViews apart from the ones used for answering questions.
        mWebView = WebViewPool.getInstance().get(new WebViewPool.loadSuccess() {
            @Override
            public void onSuccess() {
                try {
                    rootView.hiddenLoadingView();
                    isLoading = false;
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
        }, "mistake", getContext());
        // A pooled WebView may have been left paused by an earlier fragment, so it is resumed
        // before use.
        mWebView.onResume();
        mContentView.addView(mWebView);
        // While the page is loading and the fragment is visible, this gives status 1.
        setStatus();
    }

    /**
     * Sends the same "init" message as the answering screen. The stored bean, or the whole complex
     * bean, goes as it is, with no saved answer loaded into it.
     */
    private void JsFinished() throws JSONException {
        JSONObject message = new JSONObject();
        message.put("msgType", "QuestionMore");
        Gson gson = new Gson();
        List<PaperTestBean> paperTestBeans = new ArrayList<>();
        if (mData.getComplexBean() != null) {
            paperTestBeans.add(mData.getComplexBean());
        } else {
            PaperTestBean bean = mData.getBean();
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
                    // An answer counts only when the list is not empty and no entry is empty. For
                    // example, ["a","b"] gives true and ["a",""] gives false. Nothing is saved
                    // here.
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
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // qid, wqid and content default to "" when missing, but jsonAnswer is required.
            // hashCode() tags the request so the reply can be matched in onEventMainThread.
            case "MistakeNote":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String qid = jsonObject.optString("qid");
                    String wqid = jsonObject.optString("wqid");
                    String content = jsonObject.optString("content");
                    JSONArray array = jsonObject.getJSONArray("jsonAnswer");
                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        paths.add(array.getString(i));
                    }
                    NotesActicity.invoke(getContext(), hashCode(), wqid, qid, content, paths);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "Picture":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray array = jsonObject.getJSONArray("jsonAnswer");
                    // picture_select arrives as a string index into jsonAnswer. For example, "2"
                    // opens the viewer at the third path.
                    String pos = jsonObject.getString("picture_select");
                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        paths.add(array.getString(i));
                    }
                    PhotoActivity.LaunchActivity(getContext(), paths, Integer.parseInt(pos), hashCode(), 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }

    /**
     * Ignores notes tagged by other fragments. Each path is used for both img and imgUrl, so
     * ["a.jpg"] becomes [{"img":"a.jpg","imgUrl":"a.jpg"}].
     */
    public void onEventMainThread(NotesActicity.NotesMessage messageEvent) {
        if (messageEvent.mViewHashCode == hashCode()) {
            try {
                JSONObject message = new JSONObject();
                message.put("msgType", "MistakeNote");
                JSONObject data = new JSONObject();
                JSONArray array = new JSONArray();
                for (String path : messageEvent.mPaths) {
                    JSONObject item = new JSONObject();
                    item.put("img", path);
                    item.put("imgUrl", path);
                    array.put(item);
                }
                data.put("content", messageEvent.mNotesContent);
                data.put("picture", array);
                message.put("data", data);
                SendDataToJs(message.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The JSON goes into the call as an object literal. evaluateJavascript is used above API 18,
     * with loadUrl below that. A null mWebView after onDestroyView is only logged.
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

    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibilityChangedToUser(isVisibleToUser, invokeInResumeOrPause);
        // isShow is set before setStatus so that the status check sees the new visibility.
        isShow = isVisibleToUser;
        if (isVisibleToUser == true) {
            setStatus();
        }
        setWebStatus(isVisibleToUser);
    }

    @Override
    public void onAnswerCardVisibleToUser(boolean isVisibleToUser) {
        super.onAnswerCardVisibleToUser(isVisibleToUser);
        // Works inversely: the WebView pauses while the answer card covers it and resumes when the
        // card goes away.
        setWebStatus(!isVisibleToUser);
    }

    private void setWebStatus(boolean isResume) {
        try {
            if (isResume == true) {
                mWebView.onResume();
            } else {
                mWebView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same rule to either host activity: nothing while hidden, 0 once loaded, and 1
     * while loading.
     */
    private void setStatus() {
        if (getActivity() instanceof MistakeAnalysisActivity) {
            if (!isLoading && isShow) {
                ((MistakeAnalysisActivity) getActivity()).setBottomStatus(0);
            } else if (isShow && isLoading) {
                ((MistakeAnalysisActivity) getActivity()).setBottomStatus(1);
            }
        }
        if (getActivity() instanceof MistakeRedoActivity) {
            if (!isLoading && isShow) {
                ((MistakeRedoActivity) getActivity()).setBottomStatus(0);
            } else if (isShow && isLoading) {
                ((MistakeRedoActivity) getActivity()).setBottomStatus(1);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The WebView goes back to the pool and the field is cleared, so onDestroy will not
            // destroy a shared instance.
            mContentView.removeView(mWebView);
            WebViewPool.getInstance().set(mWebView, "mistake");
            mWebView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Matches the register call in onCreateView. After this, no more note results are
            // delivered.
            EventBus.getDefault().unregister(this);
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
