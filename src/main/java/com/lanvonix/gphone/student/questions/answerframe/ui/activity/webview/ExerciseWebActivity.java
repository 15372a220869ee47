/*
 * Runs a practice paper inside an HTML answer page and keeps the native side in step with it. The
 * page sends JSON messages to JsToNative, which saves answers into the paper's question tree,
 * opens native screens for drawing, photos, line-matching and sorting, and sends results back
 * through SendDataToJs. The Paper loaded in initIntent is shared by every step: initData counts
 * leaf questions for the progress bar, and a TimingHandler adds one second per tick while the
 * activity is resumed. The back button and the answer-card dialog end in requestSubmit, which
 * stamps end and cost times and runs SubmitQuesitonTask. EventBus messages that carry this
 * activity's hashCode bring results back from the camera, photo and palette screens.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.LanvonixApplication;
import com.lanvonix.gphone.student.base.OnPermissionCallback;
import com.lanvonix.gphone.student.base.LanvonixBaseActivity;
import com.lanvonix.gphone.student.common.Bean.CropCallbackMessage;
import com.lanvonix.gphone.student.common.Bean.PhotoDeleteBean;
import com.lanvonix.gphone.student.common.activity.CameraActivity;
import com.lanvonix.gphone.student.common.activity.PhotoActivity;
import com.lanvonix.gphone.student.customviews.AnswerCardSubmitDialog;
import com.lanvonix.gphone.student.customviews.ClassifyChoice;
import com.lanvonix.gphone.student.customviews.QuestionProgressView;
import com.lanvonix.gphone.student.customviews.QuestionTimeTextView;
import com.lanvonix.gphone.student.db.SaveAnswerDBHelper;
import com.lanvonix.gphone.student.db.SpManager;
import com.lanvonix.gphone.student.exercise.request.GenQuesRequest;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.http.request.SubmitQuesitonTask;
import com.lanvonix.gphone.student.questions.answerframe.listener.OnAnswerCardItemSelectListener;
import com.lanvonix.gphone.student.questions.answerframe.listener.SubmitAnswerCallback;
import com.lanvonix.gphone.student.questions.classify.ClassifyDrawerLayout;
import com.lanvonix.gphone.student.questions.classify.ClassifyQuestion;
import com.lanvonix.gphone.student.questions.connect.ConnectItemBean;
import com.lanvonix.gphone.student.questions.connect.ConnectQuestion;
import com.lanvonix.gphone.student.questions.connect.ConnectResultAdapter;
import com.lanvonix.gphone.student.questions.connect.ConnectedBean;
import com.lanvonix.gphone.student.questions.operation.OperaPicPreviewActivity;
import com.lanvonix.gphone.student.questions.operation.PaletteActivity;
import com.lanvonix.gphone.student.questions.operation.PictureModifiedMessage;
import com.lanvonix.gphone.student.util.DataFetcher;
import com.lanvonix.gphone.student.util.FileUtil;
import com.lanvonix.gphone.student.util.LoginInfo;
import com.lanvonix.gphone.student.util.StringUtil;
import com.lanvonix.gphone.student.util.ToastManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5练习
 */
public class ExerciseWebActivity extends BaseQuestionWebActivity implements OnAnswerCardItemSelectListener,
        AnswerCardSubmitDialog.AnswerCardSubmitDialogClickListener, OnPermissionCallback {
    /**
     * Created on first use by showAnswerCardFragment and then reused, so the card keeps its state
     * between openings.
     */
    private AnswerCardFragment mAnswerCardFragment;
    /**
     * Taken from the launch intent, but set to null for the history entry type; other code reads
     * it through getGenQuesRequest.
     */
    private GenQuesRequest mGenQuesRequest;

    /**
     * The submission in flight; requestSubmit cancels a running one before starting a new task.
     */
    private SubmitQuesitonTask mSubmitQuestionTask;
    /**
     * Only built by initDialog for the three known entry types; the back and submit paths that use
     * it are reached only under those same types.
     */
    private AnswerCardSubmitDialog mDialog;
    /**
     * Holds the same list object as mPaper.getQuestions(), so answers saved through it are seen by
     * updateProgress and the submit task.
     */
    private ArrayList<BaseQuestion> mQuestions;
    private QuestionProgressView mProgressView;
    /**
     * Number of leaf questions, built by initProgressViewData; it is the progress bar's maximum.
     */
    private int mTotalQuestion;
    private ImageView mBackView, mShowAnswerCardView;


    /**
     * The paper id is a key into DataFetcher's paper cache, not the paper itself. fromType decides
     * how back and submit behave.
     */
    public static void launch(Context context, String paperId, String fromType, GenQuesRequest request) {
        Intent intent = new Intent(context, ExerciseWebActivity.class);
        intent.putExtra("extra_Paper", paperId);
        intent.putExtra("extra_fromtype", fromType);
        intent.putExtra("extra_Request", request);
        context.startActivity(intent);
    }

    /**
     * The paper must already be cached under the id. Registering with EventBus here is paired with
     * the unregister in onDestroy, and it is only reached once a paper was found.
     */
    @Override
    protected void initIntent() {
        mKey = getIntent().getStringExtra("extra_Paper");
        if (TextUtils.isEmpty(mKey)) finish();

        mPaper = DataFetcher.getInstance().getPaper(mKey);
        if (mPaper == null) {
            finish();
            return;
        }
        mFromType = getIntent().getStringExtra("extra_fromtype");
        mGenQuesRequest = (GenQuesRequest) getIntent().getSerializableExtra("extra_Request");
        initExerciseData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        // The stub is inflated first so that its layout joins the view hierarchy before the
        // lookups below.
        ViewStub viewStub = findViewById(R.id.vs_answer);
        viewStub.inflate();
        mTimer = findViewById(R.id.timer);
        mBackView = findViewById(R.id.backview);
        mProgressView = findViewById(R.id.progressBar);
        mShowAnswerCardView = findViewById(R.id.answercardview);
    }

    @Override
    protected void listener() {
        mBackView.setOnClickListener(this);
        mShowAnswerCardView.setOnClickListener(this);
    }

    /**
     * Needs mPaper from initIntent. It fills the question list, the question count, the restored
     * time and the handler that the timer depends on.
     */
    @Override
    protected void initData() {
        mQuestions = mPaper.getQuestions();
        Paper.generateUsedNumbersForNodes(mQuestions);// 重新生成用户序号
        initProgressViewData();
        // SpManager returns -1 when no time is stored, and that is mapped to 0. If 125 is stored,
        // the timer resumes at 125 seconds instead of restarting.
        mTotalTime = SpManager.getTotalTime(mPaper.getId()) != -1 ? SpManager.getTotalTime(mPaper.getId()) : 0;
        mStartTime = System.currentTimeMillis();
        // The start time is stored on the paper status as a millisecond string, and the submission
        // carries it.
        mPaper.getPaperStatus().setBegintime(mStartTime+"");
        mTitleString = mPaper.getName();

        // startTiming and endTiming do nothing while this is null, so ticking can only begin after
        // this point.
        mHandler = new TimingHandler(this);
        mTimer.setTime(mTotalTime);
        mProgressView.setMaxCount(mTotalQuestion);
        updateProgress();
    }

    /**
     * 设置Url
     */
    @Override
    protected String initUrl() {
        // isDebug picks a remote development page; otherwise the page bundled in the app's assets
        // is loaded.
        return isDebug ? "http://answer-host.example/rattrap/answer.html" : "file:///android_asset/js/answer.html";
    }

    /**
     * h5调用java方法
     *
     * @param msgType 方法名
     * @param data    参数
     */
    @Override
    protected void JsToNative(String msgType, String data) {
        // Each page message names a msgType, and unknown types are ignored. The names are matched
        // exactly as the page sends them, including "SavaAnswer" and "Classfy".
        switch (msgType) {
            case "SavaAnswer":
                try {
                    // Example payload {"qid":"q7","jsonAnswer":["A","C"]}: saveAnswer finds q7 in
                    // the tree and stores ["A","C"] with an empty cost time.
                    JSONObject jsonObject = new JSONObject(data);
                    String qid = jsonObject.optString("qid");
                    JSONArray jsonArray = jsonObject.getJSONArray("jsonAnswer");
                    ArrayList<String> jsonAnswer = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonAnswer.add(jsonArray.getString(i));
                    }
                    saveAnswer(mQuestions, qid, jsonAnswer, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "ShowAnswerCard":
                showAnswerCardFragment();//显示答题卡
                break;
            case "Operation":
                try {
                    operation(data);//手写
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "Picture":
                try {
                    picture(data);//插图
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Rebuilds the line-matching answer for the pop-up. Each stored entry is "left,right"
            // as indexes into the question's choices, so "0,3" pairs choices[0] with choices[3]
            // and keeps both indexes as origin positions.
            case "Connect":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String qid = jsonObject.optString("qid");
                    BaseQuestion question = getQuestion(qid);
                    if (question != null) {
                        // Assumes that a question reached through "Connect" is a ConnectQuestion
                        // whose answer is a list of strings.
                        List<String> answer = (List<String>) question.getAnswer();
                        List<String> choices = ((ConnectQuestion) question).getChoices();
                        List<ConnectedBean> connectedList = new ArrayList<>();
                        for (String str : answer) {
                            String[] split = str.split(",");
                            if (split.length > 0) {
                                ConnectedBean connectedBean = new ConnectedBean();
                                ConnectItemBean leftItem = new ConnectItemBean();
                                leftItem.setOriginPosition(Integer.parseInt(split[0]));
                                leftItem.setText(choices.get(Integer.parseInt(split[0])));
                                ConnectItemBean rightItem = new ConnectItemBean();
                                rightItem.setOriginPosition(Integer.parseInt(split[1]));
                                rightItem.setText(choices.get(Integer.parseInt(split[1])));
                                connectedBean.setLeftItem(leftItem);
                                connectedBean.setRightItem(rightItem);
                                connectedList.add(connectedBean);
                            }
                        }

                        initPopWindow(connectedList, qid);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
            // content arrives URL-encoded and becomes the drawer title. picture_select chooses
            // which category's answer list to show, so "1" selects answerList.get(1).
            case "Classfy":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String qid = jsonObject.optString("qid");
                    String content = URLDecoder.decode(jsonObject.optString("content"));
                    String selectIndex = jsonObject.optString("picture_select");
                    BaseQuestion question = getQuestion(qid);
                    if (question != null) {
                        ClassifyQuestion classifyQuestion = (ClassifyQuestion) question;
                        List<List<String>> answerList = classifyQuestion.getAnswerList();
                        showClassifyPopWindow(content, selectIndex, classifyQuestion.getChoice(), answerList.get(Integer.parseInt(selectIndex)), qid);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview:
                if ("FROM_REPORT_REPORT".equals(mFromType)
                        || "mainActivity_fromtype_exxercise".equals(mFromType)) {
                    if (checkQuestionHasAnswered()) {
                        quitSubmitDialog();
                    } else {
                        finish();
                    }
                } else if ("mainActivity_fromtype_exxercise_history".equals(mFromType)) {
                    mDialog.showLoadingView();
                    requestSubmit();
                }
                break;
            case R.id.answercardview:
                showAnswerCardFragment();//显示答题卡
                break;
        }
    }

    /**
     * Message code for the one-second tick.
     */
    private static final int HANDLER_TIME = 0x100;
    /**
     * The tick interval in milliseconds; each tick adds one to mTotalTime, so the total is counted
     * in seconds.
     */
    private final int HANDLER_TIME_DELAYED = 1000;

    /**
     * Paper id from the intent, used to find the paper in DataFetcher.
     */
    private String mKey;

    /**
     * Seconds spent on this paper, restored from SpManager in initData and written back in
     * onDestroy.
     */
    private int mTotalTime;
    private long mStartTime;
    private String mTitleString;
    private Handler mHandler;

    private QuestionTimeTextView mTimer;
    private Paper mPaper;
    /**
     * operation() sets this and mStoredFilePath before opening the palette, and the
     * PictureModifiedMessage handler reads and clears both.
     */
    private String mOperationIndex;
    private String mStoredFilePath;

    /**
     * Time only runs while the screen is in the foreground, because onPause removes the pending
     * tick.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startTiming();
    }

    @Override
    protected void onPause() {
        super.onPause();
        endTiming();
    }

    @Override
    protected void onDestroy() {
        if (mPaper != null) {
            SpManager.setTotalTime(mPaper.getId(), mTotalTime);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * h5页面加载完毕后回调
     */
    @Override
    protected void JsFinished() throws JSONException {
        JSONObject jsObj = new JSONObject();
        jsObj.put("msgType", "QuestionMore");
        Gson gson = new Gson();
        String paperTest = gson.toJson(mPaper.getPaperBean().getPaperTest());
        // 构建json格式的题干
        JSONObject data = new JSONObject();
        data.put("question", paperTest);
        data.put("type", "init");
        data.put("stageId", LoginInfo.getStageid());
        jsObj.put("data", data);
        SendDataToJs(jsObj.toString());
    }
    @Override
    public void onBackPressed() {
        if (mClassifyDrawerLayout != null && mClassifyDrawerLayout.getVisibility() == View.VISIBLE) {
            mClassifyDrawerLayout.dismiss();
        } else if (mPopWindow != null && mPopWindow.isShowing()) {
            dismissResult();
        } else if (mAnswerCardFragment != null && mAnswerCardFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(mAnswerCardFragment).commit();
        } else if ("FROM_REPORT_REPORT".equals(mFromType)
                || "mainActivity_fromtype_exxercise".equals(mFromType)) {
            if (checkQuestionHasAnswered()) {
                quitSubmitDialog();
            } else {
                finish();
            }
        } else if ("mainActivity_fromtype_exxercise_history".equals(mFromType)) {
            mDialog.showLoadingView();
            requestSubmit();
        }
    }

    /**
     * 答题卡条目点击
     */
    @Override
    public void onItemSelect(BaseQuestion item) {
        //隐藏答题卡
        if (mAnswerCardFragment != null)
            mFragmentManager.beginTransaction().remove(mAnswerCardFragment).commit();
        ArrayList<Integer> levelPositions = item.getLevelPositions();
        int index = levelPositions.get(0);
        int childIndex = -1;
        if (levelPositions.size() > 1) childIndex = levelPositions.get(1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", "AnswerCardJump");
            JSONObject data = new JSONObject();
            data.put("type", "init");
            data.put("index", index);
            data.put("child_index", childIndex);
            jsonObject.put("data", data);
            SendDataToJs(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogButtonClick(View view, AnswerCardSubmitDialog.SubmitState state) {
        switch (view.getId()) {
            case R.id.button_yes:
                switch (state) {
                    case STATE_EXERICSE_CONFIRM:
                    case STATE_RETRY:
                        mDialog.showLoadingView();
                        requestSubmit();
                        break;
                }
                break;
        }
    }

    /**
     * Removing the pending tick before posting keeps repeated onResume calls from running two tick
     * chains at once.
     */
    private void startTiming() {
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_TIME);
            mHandler.sendEmptyMessageDelayed(HANDLER_TIME, HANDLER_TIME_DELAYED);
        }
    }

    private void endTiming() {
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_TIME);
        }
    }

    private void updateTime() {
        mTotalTime++;
        mTimer.setTime(mTotalTime);
    }

    @Override
    public int getTotalTime() {
        return mTotalTime;
    }

    @Override
    public GenQuesRequest getGenQuesRequest() {
        return mGenQuesRequest;
    }

    /**
     * The fragment is added only when the container is empty, so repeated taps do not stack
     * copies.
     */
    private void showAnswerCardFragment() {
        if (mAnswerCardFragment == null) {
            mAnswerCardFragment = new AnswerCardFragment();
            mAnswerCardFragment.setData(mPaper, mTitleString);
            mAnswerCardFragment.setOnCardItemSelectListener(this);
        }
        if (mFragmentManager.findFragmentById(R.id.fragment_answercard) == null) {
            mFragmentManager.beginTransaction().add(R.id.fragment_answercard, mAnswerCardFragment).commit();
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued ticks do not keep a finished activity
     * alive.
     */
    private static class TimingHandler extends Handler {
        private WeakReference<ExerciseWebActivity> mActivity;

        private TimingHandler(ExerciseWebActivity activity) {
            mActivity = new WeakReference<ExerciseWebActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExerciseWebActivity activity = mActivity.get();
            switch (msg.what) {
                case HANDLER_TIME:
                    activity.mHandler.sendEmptyMessageDelayed(HANDLER_TIME, activity.HANDLER_TIME_DELAYED);
                    activity.updateTime();
                    break;
            }
        }
    }

    /**
     * Counts leaf questions: a question without children counts once, and a parent counts once for
     * each child. For [single, parent with 3 children] the total is 4. It adds to mTotalQuestion
     * without resetting it, so it runs once per screen.
     */
    private void initProgressViewData() {
        for (int i = 0; i < mQuestions.size(); i++) {
            ArrayList<BaseQuestion> subQuestions = mQuestions.get(i).getChildren();
            if (subQuestions == null || subQuestions.size() < 1) {
                mTotalQuestion += 1;
            } else {
                if (subQuestions == null || subQuestions.size() < 1) {
                    return;
                }
                for (int j = 0; j < subQuestions.size(); j++) {
                    mTotalQuestion += 1;
                }
            }
        }
    }

    /**
     * Walks the tree the same way as initProgressViewData but counts only the leaves marked
     * answered. saveAnswer calls it after each stored answer.
     */
    public void updateProgress() {
        int answeredCount = 0;
        ArrayList<BaseQuestion> questions = mPaper.getQuestions();
        for (int i = 0; i < questions.size(); i++) {
            ArrayList<BaseQuestion> subQuestions = questions.get(i).getChildren();
            if (subQuestions == null || subQuestions.size() < 1) {
                if (questions.get(i).getHasAnswered()) {
                    answeredCount += 1;
                }
            } else {
                if (subQuestions == null || subQuestions.size() < 1) {
                    return;
                }
                for (int j = 0; j < subQuestions.size(); j++) {
                    if (subQuestions.get(j).getHasAnswered()) {
                        answeredCount += 1;
                    }
                }
            }
        }
        mProgressView.updateProgress(answeredCount);
    }


    /**
     * The entry type decides the setup: a new exercise keeps its request, a history entry drops
     * it, and a report entry keeps whatever initIntent read. Only these three get a dialog.
     */
    private void initExerciseData() {
        if ("mainActivity_fromtype_exxercise".equals(mFromType)) {
            mGenQuesRequest = (GenQuesRequest) getIntent().getSerializableExtra("extra_Request");
            initDialog();
        } else if ("mainActivity_fromtype_exxercise_history".equals(mFromType)) {
            mGenQuesRequest = null;
            initDialog();
        } else if ("FROM_REPORT_REPORT".equals(mFromType)) {
            initDialog();
        }

    }

    // 检查题目是否回答
    private boolean checkQuestionHasAnswered() {
        boolean answered = false;
        for (int i = 0; i < mQuestions.size(); i++) {
            if (mQuestions.get(i).getHasAnswered()) {
                answered = true;
                return answered;
            }
        }
        return answered;
    }

    /**
     * Cancelable dialog whose button clicks come back to onDialogButtonClick.
     */
    private void initDialog() {
        mDialog = new AnswerCardSubmitDialog(this);
        mDialog.setCancelable(true);
        mDialog.setAnswerCardSubmitDialogClickListener(this);
    }

    /**
     * Gives the dialog the current questions before showing the exercise confirm view.
     */
    private void quitSubmitDialog() {
        mDialog.setData(mQuestions);
        mDialog.showExerciseConfirmView();
    }

    /**
     * Cancels any running task, then stamps the end time in milliseconds and the cost time in
     * seconds on the paper status. Success closes the screen. Failure shows the retry view, whose
     * yes button comes back here through STATE_RETRY. A data error shows its message and closes
     * the screen.
     */
    private void requestSubmit() {
        if (mSubmitQuestionTask != null && !mSubmitQuestionTask.isCancelled()) {
            mSubmitQuestionTask.cancel(true);
        }

        String endtime = String.valueOf(System.currentTimeMillis());
        mPaper.getPaperStatus().setEndtime(endtime);
        mPaper.getPaperStatus().setCosttime(getTotalTime() + "");
        mSubmitQuestionTask = new SubmitQuesitonTask(LanvonixApplication.getContext(), mPaper, 1,

                new SubmitAnswerCallback() {
                    @Override
                    public void onSuccess() {
                        finish();
                    }

                    @Override
                    public void onFail() {
                        mDialog.showRetryView();
                    }

                    @Override
                    public void onUpdate(int totalCount, int current) {

                    }

                    @Override
                    public void onDataError(int errorNo, String errorMessage) {
                        ToastManager.showMsg(errorMessage);
                        finish();
                    }
                });
        mSubmitQuestionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }
    /**
     * Crop result from the camera flow. fromId must equal this activity's hashCode, which
     * CameraActivity received at launch, so results meant for another screen are dropped. The page
     * gets the plain path and a file URI.
     */
    public void onEventMainThread(CropCallbackMessage message) {
        if (message == null) return;
        if (message.fromId != hashCode()) return;
        if (message.path == null) return;
        JSONObject jsObj = new JSONObject();
        try {
            //使用json对象组拼消息所携带的数据并传递
            jsObj.put("msgType", "Picture");
            JSONObject data = new JSONObject();

            data.put("type", "picture");
            JSONArray picArray = new JSONArray();
            JSONObject picJson = new JSONObject();
            picJson.put("imgUrl", message.path);
            File file = new File(message.path);
            picJson.put("img", file.toURI());
            picArray.put(picJson);
            data.put("picture", picArray);
            jsObj.put("data", data);

            //发送消息给H5
            SendDataToJs(jsObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletion from the photo viewer, which was opened in delete mode with this hashCode. The file
     * is removed and the page is told which image id went away.
     */
    public void onEventMainThread(PhotoDeleteBean bean) {
        if (bean == null) return;
        if (bean.fromId != hashCode()) return;
        FileUtil.deleteImage(bean.url);
        sendDeleteImgMessage(String.valueOf(bean.deleteId), bean.url);
    }

    /**
     * Palette result: the saved image is the path chosen in operation() with ".jpg" added. The
     * stored path and index are cleared after sending, so a later message cannot reuse them.
     */
    public void onEventMainThread(PictureModifiedMessage msg) {
        if (msg == null) return;
        if (msg.fromId != hashCode()) return;
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("msgType", "Operation");
            JSONObject data = new JSONObject();
            JSONArray picArray = new JSONArray();
            JSONObject picJson = new JSONObject();
            picJson.put("imgId", mOperationIndex);

            File file = new File(mStoredFilePath + ".jpg");
            picJson.put("img", file.toURI());
            picJson.put("imgUrl", mStoredFilePath + ".jpg");

            picArray.put(picJson);
            data.put("picture", picArray);
            jsObj.put("data", data);

            //发送消息给H5
            SendDataToJs(jsObj.toString());

            mStoredFilePath = null;
            mOperationIndex = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPermissionsGranted(@Nullable List<String> grantedPermissions) {
        LanvonixBaseActivity.requestWriteAndReadPermission(callback);
    }

    @Override
    public void onPermissionsDenied(@Nullable List<String> deniedPermissions) {
        ToastManager.showMsg(R.string.no_camera_permissions);
    }
    /**
     * Second step of the permission chain; it opens the camera with this activity's hashCode so
     * the crop result finds its way back here.
     */
    private OnPermissionCallback callback = new OnPermissionCallback() {
        @Override
        public void onPermissionsGranted(List<String> grantedPermissions) {
            CameraActivity.LaunchActivity(ExerciseWebActivity.this, ExerciseWebActivity.this.hashCode());
        }

        @Override
        public void onPermissionsDenied(@Nullable List<String> deniedPermissions) {
            ToastManager.showMsg(R.string.no_storage_permissions);
        }
    };

    /**
     * Goes down into "multi", "cloze" and "listen" parents and matches only leaves by qid,
     * refreshing progress after each save. It does not stop at the first match, so every leaf with
     * that qid receives the answer.
     */
    private void saveAnswer(ArrayList<BaseQuestion> list, String qid, ArrayList<String> jsonAnswer, String costTime) throws JSONException {
        for (BaseQuestion q : list) {
            switch (q.getTemplate()) {
                case "multi":
                case "cloze":
                case "listen":
                    saveAnswer(q.getChildren(), qid, jsonAnswer, costTime);
                    break;
                default:
                    if (q.getQid().equals(qid)) {
                        q.saveAnswer(jsonAnswer, costTime);
                        updateProgress();
                    }
                    break;
            }
        }
    }

    /**
     * @param deleteId 选择的图片的id
     */
    private void sendDeleteImgMessage(String deleteId, String url) {
        FileUtil.deleteImage(url);
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("msgType", "PictureDelete");
            JSONObject data = new JSONObject();
            data.put("type", "delete");
            JSONArray picArray = new JSONArray();
            JSONObject picJson = new JSONObject();
            picJson.put("imgId", deleteId);
            picJson.put("imgUrl", url);
            picArray.put(picJson);
            data.put("picture", picArray);
            jsObj.put("data", data);
            SendDataToJs(jsObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * "view" previews the answer image at picture_select: with three urls and select "1" the
     * second is shown, and an out-of-range index gives an empty url. Any other type opens the
     * palette, saving to a path keyed by the question's id plus the first image's name, or by the
     * id alone when there is none.
     */
    private void operation(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        String type = jsonObject.optString("type");
        String qid = jsonObject.optString("qid");
        switch (type) {
            case "view":
                JSONArray jsonAnswer = jsonObject.optJSONArray("jsonAnswer");
                String select = jsonObject.optString("picture_select");
                int index = Integer.parseInt(select);
                String imgUrl = "";
                if (jsonAnswer != null && jsonAnswer.length() > index)
                    imgUrl = jsonAnswer.getString(index);
                OperaPicPreviewActivity.invoke(this, imgUrl);
                break;
            default:
                mOperationIndex = jsonObject.optString("picture_select");
                JSONArray array = jsonObject.getJSONArray("jsonAnswer");
                String imgKey;
                String originalPath;
                if (array.length() > 0) {
                    originalPath = array.optString(0);
                    imgKey = SaveAnswerDBHelper.makeId(getQuestion(qid)) + StringUtil.getPictureName(originalPath);
                } else {
                    originalPath = "";
                    imgKey = SaveAnswerDBHelper.makeId(getQuestion(qid));
                }
                mStoredFilePath = FileUtil.getSavePicturePath(imgKey);
                // 跳转到涂鸦界面
                PaletteActivity.invoke(this, mStoredFilePath, originalPath, this.hashCode());
                break;
        }
    }

    /**
     * "picture" starts the camera permission chain. "delete" removes the first image in the
     * answer. "view" opens the photo viewer on all images, starting at picture_select, in delete
     * mode.
     */
    private void picture(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        String type = jsonObject.optString("type");
        switch (type) {
            case "picture":
                //申请权限后跳转到拍照界面
                requestCameraPermission(this);
                break;
            case "delete":
                String id = jsonObject.optString("picture_select");
                JSONArray jsonAnswer = jsonObject.optJSONArray("jsonAnswer");
                String imgUrl = "";
                if (jsonAnswer != null && jsonAnswer.length() > 0)
                    imgUrl = jsonAnswer.getString(0);
                sendDeleteImgMessage(id, imgUrl);
                break;
            case "view":
                String select = jsonObject.getString("picture_select");
                JSONArray array = jsonObject.getJSONArray("jsonAnswer");
                ArrayList<String> imgs = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    imgs.add(array.getString(i));
                }
                PhotoActivity.LaunchActivity(this, imgs, Integer.parseInt(select), hashCode(), PhotoActivity.MODE_DELETE);
                break;
        }
    }


    // 按qid查找题目，复合题只在子题中查找
    private BaseQuestion getQuestion(String qid) {
        for (BaseQuestion q : mQuestions) {
            switch (q.getTemplate()) {
                case "multi":
                case "cloze":
                case "listen":
                    List<BaseQuestion> children = q.getChildren();
                    if (children != null) {
                        for (BaseQuestion question : children) {
                            if (question.getQid().equals(qid)) {
                                return question;
                            }
                        }
                    }
                    break;
                default:
                    if (q.getQid().equals(qid)) {
                        return q;
                    }
                    break;
            }
        }
        return null;
    }
    /**
     * Line-matching result pop-up and its adapter, made anew on each "Connect" message.
     */
    private PopupWindow mPopWindow;
    private ConnectResultAdapter mResultAdapter;
    /**
     * Sorting drawer from the last "Classfy" message; onBackPressed checks whether it is visible.
     */
    private ClassifyDrawerLayout mClassifyDrawerLayout;

    /**
     * Clear sends an empty answer and empties the list. Deleting one row sends the remaining pairs
     * encoded again as "left,right", for example "0,3". Both pass "-1" so the message has no
     * picture_select.
     */
    private void initPopWindow(List<ConnectedBean> connectedList, final String qid) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_connect_result, null);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setAnimationStyle(R.style.pop_anim);
        View pop_bg = contentView.findViewById(R.id.pop_bg);
        View dismiss = contentView.findViewById(R.id.dismiss);
        View btnClear = contentView.findViewById(R.id.tv_clear);
        final FrameLayout animationLayout = contentView.findViewById(R.id.animation_layout);
        RecyclerView recyclerViewResult = contentView.findViewById(R.id.recyclerView);
        mResultAdapter = new ConnectResultAdapter(connectedList);
        recyclerViewResult.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewResult.setAdapter(mResultAdapter);
        mResultAdapter.setAnimationLayout(animationLayout);

        pop_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissResult();


            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray jsonArray = new JSONArray();
                try {
                    sendMessageDelete("ConnectDelete", jsonArray, qid, "-1");
                    mResultAdapter.clear();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissResult();

            }
        });
        mResultAdapter.setOnItemDeleteListener(new ConnectResultAdapter.OnItemDeletedListener() {
            @Override
            public void onDeleted(ConnectedBean connectedBean) {
                try {
                    List<ConnectedBean> data = mResultAdapter.getData();
                    JSONArray jsonArray = new JSONArray();
                    for (ConnectedBean cb : data) {
                        String answer = cb.getLeftItem().getOriginPosition() + "," + cb.getRightItem().getOriginPosition();
                        jsonArray.put(answer);
                    }
                    sendMessageDelete("ConnectDelete", jsonArray, qid, "-1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        mPopWindow.showAsDropDown(getWindow().getDecorView());
    }

    /**
     * Closing a chip compares the view's tag text with each choice's text and sends back the
     * entries that differ. With classifyItem ["0","2"], choices [cat, dog, fish] and "fish"
     * closed, the page receives ["0"] for category select.
     */
    private void showClassifyPopWindow(String title, final String select, final ArrayList<String> choiceList, final List<String> classifyItem, final String qid) {
        mClassifyDrawerLayout = new ClassifyDrawerLayout(this);
        mClassifyDrawerLayout.show(title, choiceList, classifyItem, new ClassifyChoice.OnClassifyChoiceItemLitener() {
            @Override
            public void onClassifyChoiceItemClick(View v) {
            }

            @Override
            public void onClassifyChoiceItemCloseClick(View v) {
                try {
                    String choice = v.getTag().toString();
                    JSONArray jsonArray = new JSONArray();
                    for (String str : classifyItem) {
                        String choiceText = choiceList.get(Integer.parseInt(str));
                        if (!choice.equals(choiceText)) {
                            jsonArray.put(str);
                        }
                    }
                    sendMessageDelete("ClassfyDelete", jsonArray, qid, select);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * select "-1" means there is no category, so picture_select is left out. Line matching uses
     * that value, while sorting passes its category index.
     */
    private void sendMessageDelete(String msgType, JSONArray jsonArray, String qid, String select) throws JSONException {

        JSONObject jsObj = new JSONObject();
        jsObj.put("msgType", msgType);
        JSONObject data = new JSONObject();
        data.put("type", "delete");
        data.put("jsonAnswer", jsonArray);

        if (!select.equals("-1")) data.put("picture_select", select);
        data.put("qid", qid);
        jsObj.put("data", data);
        SendDataToJs(jsObj.toString());
    }

    /**
     * The adapter's animation is cleared before the pop-up is closed.
     */
    private void dismissResult() {
        if (mResultAdapter != null) mResultAdapter.clearAnim();
        if (mPopWindow.isShowing()) mPopWindow.dismiss();
    }

}
