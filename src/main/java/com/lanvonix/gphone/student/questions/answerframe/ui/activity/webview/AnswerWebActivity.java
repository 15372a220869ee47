/*
 * Runs the answering screen for one paper, looked up by a key, where the questions are rendered in
 * a web page and this activity acts as the native side of a JSON message bridge. initIntent
 * resolves the paper and registers for EventBus events, initView inflates the answer layout, and
 * initData restores the elapsed time and sets up progress. Once the page reports it is ready,
 * JsFinished sends the whole paper merged with stored answers, and JsToNative dispatches the
 * page's messages to answer saving, picture capture, preview and deletion, palette editing, and
 * the connect and classify popups. Results from the camera, photo and palette screens return as
 * EventBus events that are filtered by this instance's hashCode and then forwarded to the page.
 * While the activity is resumed, a Handler ticks once a second to grow mTotalTime, which onDestroy
 * persists per paper.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.content.Context;
import android.content.Intent;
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
import com.lanvonix.gphone.student.base.OnPermissionCallback;
import com.lanvonix.gphone.student.base.LanvonixBaseActivity;
import com.lanvonix.gphone.student.common.Bean.CropCallbackMessage;
import com.lanvonix.gphone.student.common.Bean.PhotoDeleteBean;
import com.lanvonix.gphone.student.common.activity.CameraActivity;
import com.lanvonix.gphone.student.common.activity.PhotoActivity;
import com.lanvonix.gphone.student.customviews.ClassifyChoice;
import com.lanvonix.gphone.student.customviews.QuestionProgressView;
import com.lanvonix.gphone.student.customviews.QuestionTimeTextView;
import com.lanvonix.gphone.student.db.SaveAnswerDBHelper;
import com.lanvonix.gphone.student.db.SpManager;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.listener.OnAnswerCardItemSelectListener;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionUtil;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;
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
 * 作答界面
 */

public class AnswerWebActivity extends BaseQuestionWebActivity implements OnAnswerCardItemSelectListener,
        OnPermissionCallback {

    /**
     * Message code for the timer tick, so removeMessages cancels only pending ticks and leaves
     * other messages alone.
     */
    private static final int HANDLER_TIME = 256;

    /**
     * Delay in milliseconds between ticks; each tick adds one to mTotalTime, so mTotalTime counts
     * seconds spent on this screen while it is resumed.
     */
    private final int HANDLER_TIME_DELAYED = 1000;

    /**
     * Created in initData and set to null in onDestroy; startTiming and endTiming check for null,
     * so they do nothing before it exists or after teardown.
     */
    private Handler mHandler;

    /**
     * Created lazily by showAnswerCardFragment and reused afterwards; back presses and
     * onItemSelect remove it from the container without discarding the instance.
     */
    private AnswerCardFragment mAnswerCardFragment;

    /**
     * Fetched from DataFetcher by mKey; every other method reads questions, id and name from it.
     */
    private Paper mPaper;

    private String mKey;

    // 总时长
    private int mTotalTime;

    /**
     * Wall-clock start in milliseconds, stored as a string begin time on the paper status.
     */
    private long mStartTime;

    // 页面顶部标题
    private String mTitleString;

    private ImageView mBackView;

    private QuestionTimeTextView mTimer;
    private QuestionProgressView mProgressView;

    private ImageView mShowAnswerCardView;
    /**
     * 	连线结果
     */
    private ConnectResultAdapter mResultAdapter;
    /**
     * Rebuilt on every Connect message; dismissResult and onBackPressed act on whichever instance
     * was created last.
     */
    private PopupWindow mPopWindow;
    /**
     * Rebuilt on every Classfy message; a back press dismisses it first while it is visible.
     */
    private ClassifyDrawerLayout mClassifyDrawerLayout;

    /**
     * Number of leaf questions, used as the progress maximum; it only grows, so
     * initProgressViewData must run once per screen.
     */
    private int mTotalQuestion=0;

    /**
     * Top-level question list; entries with template multi, listen or cloze are groups whose
     * children hold the answerable questions.
     */
    private ArrayList<BaseQuestion> mQuestions;

    /**
     * Question id of the pending camera capture, set by picture() and cleared once the crop result
     * has been forwarded to the page.
     */
    private String mQid;
    /**
     * Set together by operation() before the palette opens and cleared after
     * PictureModifiedMessage is handled; the stored path has no extension, and ".jpg" is appended
     * when the edited image is reported.
     */
    private String mOperationIndex;
    private String mStoredFilePath;

    /**
     * The key must be one DataFetcher can resolve to a Paper; fromType is copied into mFromType on
     * start.
     */
    public static void launch(Context context, String key,String fromType) {
        Intent intent = new Intent(context, AnswerWebActivity.class);
        intent.putExtra("extra_Paper",key);
        intent.putExtra("extra_fromtype",fromType);
        context.startActivity(intent);
    }

    @Override
    protected void initIntent() {
        // A paper that cannot be resolved finishes the screen straight away, before any EventBus
        // registration takes place.
        mKey=getIntent().getStringExtra("extra_Paper");
        if (TextUtils.isEmpty(mKey)){
            finish();
        }
        mPaper= DataFetcher.getInstance().getPaper(mKey);
        if(mPaper==null){
            finish();
            return;
        }
        mFromType=getIntent().getStringExtra("extra_fromtype");
        // Registration happens only when a paper was found, so onDestroy wraps unregister in a try
        // block to cover the early-finish path.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {

        // The answer controls live inside a ViewStub, so it must be inflated before the
        // findViewById calls below, or they would return null.
        ViewStub viewStub= findViewById(R.id.vs_answer);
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

    @Override
    protected void initData() {

        // Numbers are generated for the question nodes before the leaf count is taken, and the
        // count must exist before setMaxCount and updateProgress use it.
        mQuestions=mPaper.getQuestions();

        Paper.generateUsedNumbersForNodes(mQuestions);
        initProgressViewData();

        // A stored value of -1 means no saved time for this paper id, so counting starts at 0;
        // otherwise it resumes, e.g. a stored 125 shows 125 and the first tick makes it 126.
        mTotalTime=SpManager.getTotalTime(mPaper.getId())!=-1?SpManager.getTotalTime(mPaper.getId()):0;
        mStartTime=System.currentTimeMillis();

        //初始化开始答题时间
        mPaper.getPaperStatus().setBegintime(""+mStartTime);

        mTitleString=mPaper.getName();
        // The handler exists only from here on, so timing calls made before this point do nothing.
        mHandler=new TimingHandler(this);

        mTimer.setTime(mTotalTime);

        // The maximum is set before updateProgress reports answers restored from earlier sessions.
        mProgressView.setMaxCount(mTotalQuestion);

        updateProgress();

    }

    @Override
    protected String initUrl() {
        // Debug builds load the page from a remote server, other builds from the page bundled in
        // the app assets.
        return isDebug ? "http://answer-debug.example/rattrap/answer.html" : "file:///android_asset/js/answer.html";
    }

    @Override
    protected void JsFinished() throws JSONException {

        // The page receives a QuestionMore message of type init, in which "question" holds the
        // Gson JSON of the paper tests as a string rather than as a nested object.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("msgType","QuestionMore");

        Gson gson=new Gson();
        String paperTest=gson.toJson(getPaperTestWithAnswer());

        JSONObject data=new JSONObject();
        data.put("question",paperTest);
        data.put("type","init");
        data.put("stageId", LoginInfo.getStageid());

        jsonObject.put("data",data);

        String json=jsonObject.toString();

        SendDataToJs(json);
    }

    /**
     * Each message name picks a handler; a JSONException is printed and the message dropped,
     * leaving native state as it was.
     */
    @Override
    protected void JsToNative(String message,String json) {

        switch (message){
            case "Operation":
                try {
                    operation(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "Picture":
                try {
                    picture(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The name is matched exactly as the page sends it. Every jsonAnswer entry is read as
            // a string and the list goes to saveAnswer, which finds the leaf by qid and refreshes
            // progress.
            case "SavaAnswer":
                try {

                    JSONObject jsonObject=new JSONObject(json);

                    String qid=jsonObject.optString("qid");
                    String costTime=jsonObject.optString("answerTime");
                    JSONArray jsonArray=jsonObject.getJSONArray("jsonAnswer");
                    ArrayList<String> jsonAnswer=new ArrayList<>();
                    for (int i=0;i<jsonArray.length();i++){
                        jsonAnswer.add(jsonArray.getString(i));
                    }

                    saveAnswer(mQuestions,qid,jsonAnswer,costTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "ShowAnswerCard":
                showAnswerCardFragment();
                break;
            // Stored connect answers are "left,right" index pairs into the choice list, e.g. "0,3"
            // pairs choices[0] on the left with choices[3] on the right; each pair becomes a
            // ConnectedBean for the result popup.
            case "Connect":
                try {
                    JSONObject jsonObject=new JSONObject(json);

                    String qid=jsonObject.optString("qid");
                    BaseQuestion question=getQuestion(qid);

                    if(question!=null){
                        List<String> answerStrings = (List<String>) question.getAnswer();
                        List<String> choices=((ConnectQuestion)question).getChoices();
                        List<ConnectedBean> connectedList= new ArrayList<>();
                        for (String answerString : answerStrings) {
                            String[] positions= answerString.split(",");
                            if (positions.length > 0) {
                                ConnectedBean bean = new ConnectedBean();

                                ConnectItemBean left =new ConnectItemBean();
                                left.setOriginPosition(Integer.parseInt(positions[0]));
                                left.setText(choices.get(Integer.parseInt(positions[0])));

                                ConnectItemBean right =new ConnectItemBean();
                                right.setOriginPosition(Integer.parseInt(positions[1]));
                                right.setText(choices.get(Integer.parseInt(positions[1])));

                                bean.setLeftItem(left);
                                bean.setRightItem(right);

                                connectedList.add(bean);
                            }
                        }

                        //弹出窗
                        initPopWindow(connectedList,qid);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // content is URL-decoded and shown as the drawer title; picture_select is the category
            // index. Its stored items are passed when answerList has an entry at that index, else
            // an empty list, e.g. select "2" with only two lists gives an empty list.
            case "Classfy":
                try {
                    JSONObject jsonObject=new JSONObject(json);

                    String qid=jsonObject.optString("qid");
                    String content= URLDecoder.decode(jsonObject.optString("content"));
                    String select=jsonObject.optString("picture_select");


                    BaseQuestion question=getQuestion(qid);
                    if(question!=null){
                        ClassifyQuestion classifyQuestion=(ClassifyQuestion) question;
                        List<List<String>> answerList=classifyQuestion.getAnswerList();
                        if(answerList.size()>Integer.parseInt(select)){
                            showClassifyPopWindow(content,select,
                                    classifyQuestion.getChoice(),answerList.get(Integer.parseInt(select)),qid);
                        }else{
                            showClassifyPopWindow(content,select,
                                    classifyQuestion.getChoice(),new ArrayList<String>(),qid);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Only the stored cost time under the question's makeId key changes here; the
            // in-memory question and progress stay as they are.
            case "SaveTime":

                try {
                    JSONObject jsonObject=new JSONObject(json);

                    String qid=jsonObject.optString("qid");
                    String costTime=jsonObject.optString("answerTime");

                    BaseQuestion baseQuestion=getQuestion(qid);

                    if(baseQuestion!=null){
                        SaveAnswerDBHelper.update(SaveAnswerDBHelper.makeId(baseQuestion), costTime);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            // The toolbar back button saves the completed count and finishes directly, so it skips
            // the popup and fragment dismissal chain in onBackPressed.
            case R.id.backview:

                SpManager.setCompleteQuestionCount(mPaper.getId(), QuestionUtil.calculateCompleteCount(mQuestions));
                finish();

                break;
            case R.id.answercardview:
                showAnswerCardFragment();
                break;
        }
    }

    /**
     * Time is counted only between onResume and onPause, so time spent in the camera, palette or
     * photo screens is not added.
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
        // The total is saved per paper id so the next launch resumes it; pending ticks are removed
        // and the handler nulled so no tick can touch the activity after teardown.
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(mPaper!=null){
                SpManager.setTotalTime(mPaper.getId(), mTotalTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back presses close layers in this order: classify drawer, connect popup, answer card
     * fragment; each one consumes the press. Only when none is open is the completed count saved
     * and the screen left.
     */
    @Override
    public void onBackPressed() {
        try {
            if(mClassifyDrawerLayout!=null&&mClassifyDrawerLayout.getVisibility() == View.VISIBLE) {
                mClassifyDrawerLayout.dismiss();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            if(mPopWindow!=null&&mPopWindow.isShowing()){
                dismissResult();
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        try{
            if (mAnswerCardFragment != null && mAnswerCardFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(mAnswerCardFragment).commit();
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SpManager.setCompleteQuestionCount(mPaper.getId(), QuestionUtil.calculateCompleteCount(mQuestions));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * levelPositions give the path to the chosen question: [2,1] sends index 2 and child_index 1,
     * while [4] sends index 4 with child_index -1 for a top-level question.
     */
    @Override
    public void onItemSelect(BaseQuestion item) {
        if (mAnswerCardFragment != null) {
            mFragmentManager.beginTransaction().remove(mAnswerCardFragment).commit();
        }

        ArrayList<Integer> levelPositions=item.getLevelPositions();
        int childIndex = -1;
        int index = levelPositions.get(0);
        if(levelPositions.size()>1) {
            childIndex = levelPositions.get(1);
        }

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("msgType","AnswerCardJump");
            JSONObject data=new JSONObject();
            data.put("type","init");
            data.put("index",index);
            data.put("child_index",childIndex);
            jsonObject.put("data", data);

            SendDataToJs(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks each paper test: for a group, every child is handled, otherwise the test itself. Its
     * stored answer JSON and cost time are loaded by makeId(id, pid, qid), the cost time is
     * multiplied by 1000 (12 becomes 12000), and the converted answers are appended to the bean's
     * existing jsonAnswer list.
     */
    private List<PaperTestBean> getPaperTestWithAnswer(){

        List<PaperTestBean> paperTestBeanList=mPaper.getPaperBean().getPaperTest();

        for (PaperTestBean paperTestBean :paperTestBeanList) {

            List<PaperTestBean> paperTestBeans=paperTestBean.getQuestions().getChildren();

            if(paperTestBeans!=null&&paperTestBeans.size()>0){
                for (PaperTestBean childBean:paperTestBeans) {
                    String answerString=SaveAnswerDBHelper.getAnswerJson(SaveAnswerDBHelper.makeId(childBean.getId(),childBean.getPid(), childBean.getQid()));
                    long saveTime=SaveAnswerDBHelper.getCosttime(SaveAnswerDBHelper.makeId(childBean.getId(),childBean.getPid(), childBean.getQid()));
                    childBean.getQuestions().setCosttime(1000*saveTime);
                    if(!TextUtils.isEmpty(answerString)){
                        try {
                            JSONArray jsonArray=new JSONArray(answerString);
                            for (int i=0;i<jsonArray.length();i++){
                                // For answer and operation templates each stored entry is a local
                                // file path; files that no longer exist are skipped, and existing
                                // ones become an object holding the file URI as img and the raw
                                // path as imgUrl.
                                if (childBean.getQuestions().getTemplate().equals("answer") || childBean.getQuestions().getTemplate().equals("operation")) {
                                    String path = jsonArray.getString(i);
                                    File file = new File(path);
                                    if (file.exists()){
                                        JSONObject object = new JSONObject();
                                        object.put("img", file.toURI());
                                        object.put("imgUrl", jsonArray.getString(i));
                                        childBean.getQuestions().getJsonAnswer().add(object.toString());
                                    }
                                } else if (childBean.getQuestions().getTemplate().equals("classify")) {
                                    String classifyAnswer = jsonArray.getString(i);
                                    String[] choices = classifyAnswer.split(",");
                                    StringBuilder result = new StringBuilder("[");
                                    for (String s:choices){
                                        if (result.length() > 1) {
                                            result.append(",");
                                        }
                                        result.append(s);
                                    }
                                    result.append("]");
                                    childBean.getQuestions().getJsonAnswer().add(result.toString());
                                } else {
                                    childBean.getQuestions().getJsonAnswer().add(jsonArray.getString(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }else{
                // Same conversion as the child branch, applied to a test that has no children.
                String answerString=SaveAnswerDBHelper.getAnswerJson(SaveAnswerDBHelper.makeId(paperTestBean.getId(),paperTestBean.getPid(), paperTestBean.getQid()));
                long saveTime=SaveAnswerDBHelper.getCosttime(SaveAnswerDBHelper.makeId(paperTestBean.getId(),paperTestBean.getPid(), paperTestBean.getQid()));
                paperTestBean.getQuestions().setCosttime(1000*saveTime);
                if(!TextUtils.isEmpty(answerString)){
                    try {
                        JSONArray jsonArray=new JSONArray(answerString);
                        for (int i=0;i<jsonArray.length();i++){
                            if (paperTestBean.getQuestions().getTemplate().equals("answer") || paperTestBean.getQuestions().getTemplate().equals("operation")) {
                                String path = jsonArray.getString(i);
                                File file = new File(path);
                                if (file.exists()){
                                    JSONObject object = new JSONObject();
                                    object.put("img", file.toURI());
                                    object.put("imgUrl", jsonArray.getString(i));
                                    paperTestBean.getQuestions().getJsonAnswer().add(object.toString());
                                }
                            } else if (paperTestBean.getQuestions().getTemplate().equals("classify")) {
                                String classifyAnswer = jsonArray.getString(i);
                                String[] choices = classifyAnswer.split(",");
                                StringBuilder result = new StringBuilder("[");
                                for (String s:choices){
                                    if (result.length() > 1) {
                                        result.append(",");
                                    }
                                    result.append(s);
                                }
                                result.append("]");
                                paperTestBean.getQuestions().getJsonAnswer().add(result.toString());
                            } else {
                                paperTestBean.getQuestions().getJsonAnswer().add(jsonArray.getString(i));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return paperTestBeanList;
    }

    /**
     * The local image is removed before the page is told, so a PictureDelete message always
     * follows a delete attempt, whichever path triggered it: picture() or the photo viewer.
     */
    private void sendDeleteImgMessage(String deleteId, String url){
        FileUtil.deleteImage(url);
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("msgType", "PictureDelete");
            JSONObject data=new JSONObject();
            data.put("type", "delete");
            JSONArray jsonArray=new JSONArray();

            JSONObject object=new JSONObject();
            object.put("imgId",deleteId);
            object.put("imgUrl",url);
            jsonArray.put(object);
            data.put("picture", jsonArray);
            jsonObject.put("data", data);

            SendDataToJs(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * fromId carries the hashCode passed to CameraActivity, so results meant for other screens are
     * ignored; a null path sends nothing and leaves mQid set.
     */
    public void onEventMainThread(CropCallbackMessage message){
        if (message == null || message.fromId != hashCode())
            return;
        if (message.path != null) {
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("msgType", "Picture");
                JSONObject data=new JSONObject();
                data.put("type", "picture");
                if(!TextUtils.isEmpty(mQid)) {
                    data.put("qid", mQid);
                }
                JSONArray jsonArray=new JSONArray();
                JSONObject object=new JSONObject();
                object.put("imgUrl", message.path);
                // The page gets both the file URI for display and the raw path, which it later
                // sends back in jsonAnswer.
                object.put("img", new File(message.path).toURI());
                jsonArray.put(object);
                data.put("picture", jsonArray);
                jsonObject.put("data", data);
                SendDataToJs(jsonObject.toString());
                mQid=null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletions come from the PhotoActivity opened in delete mode by picture(), which was given
     * this instance's hashCode.
     */
    public void onEventMainThread(PhotoDeleteBean message) {
        if (message != null && message.fromId == hashCode()) {
            sendDeleteImgMessage(String.valueOf(message.deleteId), message.url);
        }
    }

    /**
     * PaletteActivity was handed mStoredFilePath, and the edited image is read back at that path
     * plus ".jpg"; it is reported under the saved picture_select index, then both fields are
     * cleared.
     */
    public void onEventMainThread(PictureModifiedMessage message){
        if (message == null || message.fromId != hashCode())
            return;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgType", "Operation");
                JSONObject data = new JSONObject();
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("imgId", mOperationIndex);
                object.put("img", new File(mStoredFilePath + ".jpg").toURI());
                object.put("imgUrl", mStoredFilePath + ".jpg");
                array.put(object);
                data.put("picture", array);
                jsonObject.put("data", data);
                SendDataToJs(jsonObject.toString());
                mStoredFilePath = null;
                mOperationIndex = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Camera permission is the first step; storage permission is then requested, and only when
     * that is also granted does the camera open.
     */
    @Override
    public void onPermissionsGranted(@Nullable List<String> perms) {
        LanvonixBaseActivity.requestWriteAndReadPermission(callback);
    }

    @Override
    public void onPermissionsDenied(@Nullable List<String> perms) {
        ToastManager.showMsg(R.string.no_camera_permissions);
    }

    /**
     * The second permission step opens the camera with this activity's hashCode so that
     * CropCallbackMessage can be matched back to it.
     */
    private OnPermissionCallback callback = new OnPermissionCallback(){
        @Override
        public void onPermissionsGranted(@Nullable List<String> perms) {
            CameraActivity.LaunchActivity(AnswerWebActivity.this, AnswerWebActivity.this.hashCode());
        }
        @Override
        public void onPermissionsDenied(@Nullable List<String> perms) {
            ToastManager.showMsg(R.string.no_storage_permissions);
        }
    };

    /**
     * Removing a pending tick first keeps a single chain of ticks even if onResume runs while one
     * is still queued, so time is never counted twice.
     */
    private void startTiming() {
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_TIME);
            mHandler.sendEmptyMessageDelayed(HANDLER_TIME, HANDLER_TIME_DELAYED);
        }
    }

    /**
     * Cancelling the queued tick ends the chain, since each tick schedules the next.
     */
    private void endTiming() {
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_TIME);
        }
    }

    /**
     * One call per tick, so mTotalTime counts whole seconds.
     */
    private void updateTime() {
        mTotalTime += 1;
        mTimer.setTime(mTotalTime);
    }

    @Override
    public int getTotalTime() {
        return mTotalTime;
    }

    /**
     * The fragment is built once with the paper and title. It is added only when the container
     * holds no fragment, so repeated taps or ShowAnswerCard messages do not stack copies.
     */
    private void showAnswerCardFragment() {
        if (mAnswerCardFragment == null) {
            mAnswerCardFragment = new AnswerCardFragment();
            mAnswerCardFragment.setData(mPaper, mTitleString);
            mAnswerCardFragment.setOnCardItemSelectListener(AnswerWebActivity.this);
        }

        if (mFragmentManager.findFragmentById(R.id.fragment_answercard) == null) {
            mFragmentManager.beginTransaction().add(R.id.fragment_answercard, mAnswerCardFragment).commit();
        }
    }


    /**
     * Static class holding the activity through a WeakReference, so queued tick messages do not
     * keep a strong reference to the activity. Each tick queues the next one before updating the
     * time, giving a 1000 ms chain that runs until endTiming or onDestroy removes it.
     */
    private static class TimingHandler extends Handler {

        private WeakReference<AnswerWebActivity> mActivity;

        private TimingHandler(AnswerWebActivity activity) {
            this.mActivity = new WeakReference<AnswerWebActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AnswerWebActivity activity = mActivity.get();
            if (msg.what == HANDLER_TIME) {
                activity.mHandler.sendEmptyMessageDelayed(HANDLER_TIME, activity.HANDLER_TIME_DELAYED);
                activity.updateTime();
            }
        }
    }

    /**
     * 题目初始化时进度值
     */
    private void initProgressViewData() {

        // Counts leaf questions: a top-level question with no children counts once, a group counts
        // each child, e.g. three single questions and a group of five give 8.
        for (int i = 0; i < mQuestions.size(); i++) {

            ArrayList<BaseQuestion> subQuestions = mQuestions.get(i).getChildren();
            if (subQuestions == null || subQuestions.size()<1) {
                mTotalQuestion++;
            } else {
                if (subQuestions == null || subQuestions.size()< 1) {
                    return;
                }
                for (int subPosition = 0; subPosition < subQuestions.size(); subPosition++) {
                    mTotalQuestion++;
                }
            }
        }
    }

    /**
     * 更新进度View
     */
    public void updateProgress(){
        // Uses the same walk as initProgressViewData, so the answered count is measured against
        // the same leaf total; saveAnswer calls it after every matching save.
        int answeredCount=0;
        ArrayList<BaseQuestion> questionList=mPaper.getQuestions();
        for (int j=0;j<questionList.size();j++){
            ArrayList<BaseQuestion> subQuestions = questionList.get(j).getChildren();
            if (subQuestions == null || subQuestions.size() < 1) {
                if(questionList.get(j).getHasAnswered()){
                    answeredCount++;
                }
            }else{
                if (subQuestions == null || subQuestions.size() < 1) {
                    return;
                }
                for (int subPosition = 0; subPosition < subQuestions.size(); subPosition++) {
                    if(subQuestions.get(subPosition).getHasAnswered()){
                        answeredCount++;
                    }
                }
            }
        }
        mProgressView.updateProgress(answeredCount);
    }

    /**
     * "view" opens the preview on the jsonAnswer path at picture_select, or on an empty path when
     * the index is out of range. Any other type opens the palette, on the first existing image
     * when there is one, after recording where the edit should be saved.
     */
    private void operation(String json) throws JSONException {

        JSONObject jsonObject=new JSONObject(json);

        String type=jsonObject.optString("type");
        String qid=jsonObject.optString("qid");
        switch (type){
            case "view":
                JSONArray jsonArray=jsonObject.optJSONArray("jsonAnswer");
                String currentSelect=jsonObject.optString("picture_select");
                int select= Integer.parseInt(currentSelect);
                String path = "";
                if (jsonArray != null && jsonArray.length() > select) {
                    path = jsonArray.getString(select);
                }
                OperaPicPreviewActivity.invoke(this,path);
                break;
            default:
                mOperationIndex=jsonObject.optString("picture_select");
                JSONArray jsonAnswer=jsonObject.getJSONArray("jsonAnswer");
                String originalPath = "";
                String pictureName;
                if (jsonAnswer.length() > 0) {
                    originalPath=jsonAnswer.optString(0);
                    // The saved name is the question's makeId followed by a name derived from the
                    // original path, so editing an existing picture gives a different file from a
                    // blank one.
                    pictureName=SaveAnswerDBHelper.makeId(getQuestion(qid))+StringUtil.getPictureName(originalPath);

                } else {
                    pictureName=SaveAnswerDBHelper.makeId(getQuestion(qid));
                }
                mStoredFilePath = FileUtil.getSavePicturePath(pictureName);
                PaletteActivity.invoke(this, mStoredFilePath, originalPath, hashCode());
                break;
        }
    }

    /**
     * mQid is set for every type but read only by the crop callback for "picture". "delete" uses
     * the first jsonAnswer entry as the file to remove, and "view" opens all paths at the selected
     * position in delete mode.
     */
    private void picture(String json) throws JSONException {

        JSONObject jsonObject=new JSONObject(json);

        String type=jsonObject.optString("type");
        mQid=jsonObject.optString("qid");
        switch (type){
            case "picture":
                LanvonixBaseActivity.requestCameraPermission(AnswerWebActivity.this);
                break;
            case "delete":
                String deleteId=jsonObject.optString("picture_select");
                JSONArray jsonArray = jsonObject.optJSONArray("jsonAnswer");
                String url = "";
                if (jsonArray != null && jsonArray.length() > 0) {
                    url = jsonArray.getString(0);
                }
                sendDeleteImgMessage(deleteId,url);
                break;
            case "view":
                String position=jsonObject.getString("picture_select");
                JSONArray jsonAnswer=jsonObject.getJSONArray("jsonAnswer");
                ArrayList<String> paths=new ArrayList<>();
                for (int i=0;i<jsonAnswer.length();i++){
                    paths.add(jsonAnswer.getString(i));
                }
                PhotoActivity.LaunchActivity(this,paths,Integer.parseInt(position), hashCode(),PhotoActivity.MODE_DELETE);
                break;
        }
    }

    /**
     * Recurses into groups with template multi, listen or cloze; a group's own qid is never
     * compared. Every leaf whose qid matches stores the answer and refreshes progress.
     */
    private void saveAnswer(ArrayList<BaseQuestion> questionList,String qid,ArrayList<String> jsonAnswer,String costTime) throws JSONException {

        for (BaseQuestion baseQuestion:questionList){
            switch(baseQuestion.getTemplate()){
                case "multi":
                case "listen":
                case "cloze":
                    saveAnswer(baseQuestion.getChildren(),qid,jsonAnswer,costTime);
                    break;
                default:
                    if(baseQuestion.getQid().equals(qid)){
                        baseQuestion.saveAnswer(jsonAnswer,costTime);
                        updateProgress();
                    }
                    break;
            }
        }
    }

    /**
     * Searches only two levels, children of multi, cloze and listen groups and top-level leaves,
     * and returns the first qid match or null.
     */
    private BaseQuestion getQuestion(String qid){
        for (BaseQuestion baseQuestion:mQuestions){
            switch (baseQuestion.getTemplate()){
                case "multi":
                case "cloze":
                case "listen":

                    List<BaseQuestion> questionList=baseQuestion.getChildren();
                    if (baseQuestion!=null){
                        for (BaseQuestion question:questionList){
                            if(question.getQid().equals(qid)){
                                return question;
                            }
                        }
                    }
                    break;
                default:
                    if(baseQuestion.getQid().equals(qid)){
                        return baseQuestion;
                    }
                    break;
            }
        }

        return null;
    }

    /**
     *	弹出窗
     */
    private void initPopWindow(List<ConnectedBean> connectedList,String qid) {
        // Full-screen popup over mShowView listing the connected pairs. Clear sends an empty
        // ConnectDelete answer, and "-1" leaves out picture_select.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_connect_result, null);
        // set all popup to screen
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setAnimationStyle(R.style.pop_anim);

        View pop_bg = contentView.findViewById(R.id.pop_bg);
        View dismiss = contentView.findViewById(R.id.dismiss);
        View btnClear = contentView.findViewById(R.id.tv_clear);

        FrameLayout animationLayout = contentView.findViewById(R.id.animation_layout);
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
                JSONArray jsonArray=new JSONArray();
                try {
                    sendMessageDelete("ConnectDelete", jsonArray,qid,"-1");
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

        // After an item is deleted, every pair the adapter still holds is sent back as a
        // "left,right" origin-position string, matching the format the Connect case parses.
        mResultAdapter.setOnItemDeleteListener(new ConnectResultAdapter.OnItemDeletedListener() {
            @Override
            public void onDeleted(ConnectedBean connectedBean) {
                try {
                    List<ConnectedBean> data = mResultAdapter.getData();
                    JSONArray jsonArray = new JSONArray();
                    for (ConnectedBean c : data) {
                        String answer=c.getLeftItem().getOriginPosition()+","+ c.getRightItem().getOriginPosition();
                        jsonArray.put(answer);
                    }
                    sendMessageDelete("ConnectDelete", jsonArray,qid,"-1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mPopWindow.showAsDropDown(mShowView);
    }

    /**
     *	分类结果弹出窗
     */
    private void showClassifyPopWindow(String title,String select, ArrayList<String> choiceList,List<String> classifyItem,String qid){
        // A new drawer is built per Classfy message. On a close click, the view's tag text is
        // compared with choiceList at each stored index; e.g. items ["0","2"], choices
        // ["A","B","C"], tag "C" sends ["0"] and removes "2" from classifyItem.
        mClassifyDrawerLayout=new ClassifyDrawerLayout(this);
        mClassifyDrawerLayout.show(title,choiceList,classifyItem, new ClassifyChoice.OnClassifyChoiceItemLitener() {
            @Override
            public void onClassifyChoiceItemClick(View parent) {
            }

            @Override
            public void onClassifyChoiceItemCloseClick(View parent) {
                try {
                    String choice= parent.getTag().toString();
                    JSONArray jsonArray=new JSONArray();
                    String answer="";
                    for (String index:classifyItem){
                        if(!choice.equals(choiceList.get(Integer.parseInt(index)))){
                            jsonArray.put(index);
                        }else{
                            answer=index;
                        }
                    }
                    classifyItem.remove(answer);
                    sendMessageDelete("ClassfyDelete", jsonArray,qid,select);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A select of "-1" leaves out picture_select; connect deletions pass "-1", while classify
     * deletions pass their category index.
     */
    private void sendMessageDelete(String messageType,JSONArray jsonArray,String qid,String select) throws JSONException {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("msgType", messageType);
        JSONObject data=new JSONObject();
        data.put("type", "delete");
        data.put("jsonAnswer",jsonArray);
        if(!select.equals("-1")){
            data.put("picture_select",select);
        }
        data.put("qid", qid);
        jsonObject.put("data", data);
        SendDataToJs(jsonObject.toString());
    }

    /**
     * 关闭连线结果页
     */
    private void dismissResult() {
        // Adapter animations are cleared before the popup is dismissed; a popup that is no longer
        // showing is left untouched.
        if (mResultAdapter != null) {
            mResultAdapter.clearAnim();
        }
        if (mPopWindow.isShowing())
            mPopWindow.dismiss();
    }


}
