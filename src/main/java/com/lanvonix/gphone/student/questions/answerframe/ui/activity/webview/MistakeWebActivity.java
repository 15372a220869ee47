/*
 * Shows a student's wrong questions in a web page and keeps native and page state in step. The
 * Paper fetched from DataFetcher is sent to the page once JsFinished runs. Further questions are
 * fetched by id when the page reports reaching the end. A deletion is sent to the server, then
 * echoed to the page and posted on EventBus. Messages from the page arrive in JsToNative by type
 * and are answered through SendDataToJs; mQids, mQuestions and mCurrentPos are read and changed
 * together by loading, deleting and getQids.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.example.exueeliannetwork.RequestBase;
import com.google.gson.Gson;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.base.EXueELianBaseCallback;
import com.lanvonix.gphone.student.base.EXueELianBaseResponse;
import com.lanvonix.gphone.student.homework.response.PaperResponse;
import com.lanvonix.gphone.student.mistakeredo.request.WrongQByQidsRequest;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.NotesActicity;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.user.mistake.request.MistakeDeleteQuestionRequest;
import com.lanvonix.gphone.student.user.mistake.response.MistakeDeleteMessage;
import com.lanvonix.gphone.student.util.DataFetcher;
import com.lanvonix.gphone.student.util.LoginInfo;
import com.lanvonix.gphone.student.util.ToastManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MistakeWebActivity extends BaseQuestionWebActivity {

    private final static String TITLE = "title";
    private final static String SUBJECTID = "subjectId";
    private final static String STAGEID = "stageId";
    private final static String WRONG_NUM = "wrongNum";
    private final static String SELECT_INDEX = "select";
    private final static String QIDS = "qids";

    private ImageView mBackView;
    private ImageView mDeleteView;

    private int mPageSize = 20;

    private String mSubjectId;
    private String mStageId;
    /**
     * Total wrong-question count: requestData loads only while fewer questions than this are held,
     * each successful delete lowers it, and reaching 0 closes the activity.
     */
    private int mWrongNum;
    private int mSelectIndex;

    /**
     * Question ids in display order, taken to line up index for index with mQuestions: entries up
     * to mCurrentPos count as loaded, and the rest go into the next load request.
     */
    private ArrayList<String> mQids;
    /**
     * Index in mQids of the last loaded question; getQids starts after it and a successful load
     * advances it by the number of ids requested.
     */
    private int mCurrentPos;

    private Paper mPaper;

    private List<BaseQuestion> mQuestions;

    /**
     * True while a load request is pending; it stops a repeated QuestionMore from starting a
     * second request and makes the delete button do nothing until the response or failure clears
     * it.
     */
    private boolean isOnLoadMore = false;

    /**
     * @param subjectId 学科id
     * @param stageId   学段id
     * @param wrongNum  错题数量
     * @param selectIndex 选中试题的索引
     * @param qids 后续所有试题的id
     */
    public static void LaunchActivity(Context context, String key, String title,
                                      String subjectId, String stageId, int wrongNum,int selectIndex,ArrayList<String> qids) {
        // Only the paper's key travels in the Intent; initIntent uses it to look the Paper up in
        // DataFetcher.
        Intent intent = new Intent(context, MistakeWebActivity.class);
        intent.putExtra("extra_Paper", key);
        intent.putExtra(TITLE, title);
        intent.putExtra(SUBJECTID, subjectId);
        intent.putExtra(STAGEID, stageId);
        intent.putExtra(WRONG_NUM, wrongNum);
        intent.putExtra(SELECT_INDEX,selectIndex);
        intent.putStringArrayListExtra(QIDS,qids);
        context.startActivity(intent);
    }

    @Override
    protected void initIntent() {
        String key = getIntent().getStringExtra("extra_Paper");
        mSubjectId = getIntent().getStringExtra(SUBJECTID);
        mStageId = getIntent().getStringExtra(STAGEID);
        mWrongNum = getIntent().getIntExtra(WRONG_NUM, 0);
        mSelectIndex = getIntent().getIntExtra(SELECT_INDEX,0);
        mQids = getIntent().getStringArrayListExtra(QIDS);
        if (TextUtils.isEmpty(key)) {
            finish();
        }
        mPaper = DataFetcher.getInstance().getPaper(key);
        mQuestions = mPaper.getQuestions();
        // Starting at the last loaded question makes the first batch begin right after it; e.g. 20
        // loaded questions give mCurrentPos 19, so the next request starts at mQids index 20.
        mCurrentPos = mQuestions.size()-1;
    }

    @Override
    protected void initView() {
        // The mistake toolbar sits in a ViewStub, so it has to be inflated before backview and
        // tv_delete can be found.
        ViewStub viewStub = findViewById(R.id.vs_mistake);
        viewStub.inflate();

        mBackView = findViewById(R.id.backview);
        mDeleteView = findViewById(R.id.tv_delete);
    }

    @Override
    protected void listener() {
        mBackView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Paired with the unregister in onDestroy, this registration is what lets
        // onEventMainThread receive note results.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String initUrl() {
        // isDebug chooses between a page served over the network and the copy bundled in assets.
        return isDebug ? "http://debug.example/rattrap/fail.html" : "file:///android_asset/js/fail.html";
    }

    @Override
    protected void JsFinished() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The first batch goes out as a QuestionMore message with type init; count carries
        // mWrongNum, the total rather than the loaded number, and index is sent only for a
        // selection above 0.
        jsonObject.put("msgType", "QuestionMore");

        Gson gson = new Gson();
        // The questions are embedded as a Gson-serialized string inside the JSON, not as a nested
        // object.
        String question = gson.toJson(mPaper.getPaperBean().getPaperTest());
        JSONObject data = new JSONObject();
        data.put("question",question);
        data.put("type","init");
        data.put("count",mWrongNum);//总错题数
        data.put(STAGEID,LoginInfo.getStageid());
        if(mSelectIndex>0){
            data.put("index",mSelectIndex);//矩阵所选试题的序号
        }
        jsonObject.put("data", data);
        SendDataToJs(jsonObject.toString());
    }

    @Override
    protected void JsToNative(String msgType, String data) {
        switch (msgType) {
            case "MistakeNote":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String qid = jsonObject.optString("qid");
                    String wqid = jsonObject.optString("wqid");//进入笔记需要这个
                    String content = jsonObject.optString("content");
                    // jsonAnswer has to be an array; if it is missing, getJSONArray throws and the
                    // note screen is not opened.
                    JSONArray array = jsonObject.getJSONArray("jsonAnswer");
                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        paths.add(array.getString(i));
                    }

                    // This activity's hashCode is passed along so the note result event can be
                    // matched back to it.
                    NotesActicity.invoke(this, hashCode(), wqid, qid, content, paths);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "QuestionMore"://滑到最后一个试题继续获取数据
                // While a load is pending, further end-of-list messages are ignored, so only one
                // request runs at a time.
                if(!isOnLoadMore){
                    requestData();
                }
                break;
            case "QuestionQid"://矩阵图试题指示
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String qid = jsonObject.optString("qid");
                    // The page's qid reply is what actually triggers the server-side delete.
                    setDeleteItem(qid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    public void onEventMainThread(NotesActicity.NotesMessage notesMessage) {
        //收到该界面发送给Js的笔记数据
        if (notesMessage.mViewHashCode == hashCode()) {
            try {
                JSONObject object = new JSONObject();
                object.put("msgType", "MistakeNote");
                JSONObject jsonObject = new JSONObject();
                JSONArray data = new JSONArray();
                for (String item : notesMessage.mPaths) {
                    JSONObject obj = new JSONObject();
                    // Each path goes into both img and imgUrl.
                    obj.put("img", item);
                    obj.put("imgUrl", item);
                    data.put(obj);
                }
                jsonObject.put("content", notesMessage.mNotesContent);
                jsonObject.put("picture", data);
                object.put("data", jsonObject);
                SendDataToJs(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview:
                finish();
                break;
            case R.id.tv_delete:
                // The button does not delete by itself: it sends an empty QuestionQidH5 message,
                // and deletion runs when a QuestionQid message comes back through JsToNative.
                // During a load it does nothing, so mQids and mCurrentPos stay as they were when
                // the pending request was built.
                if(!isOnLoadMore){
                    try {
                        JSONObject sendJsonToJs = new JSONObject();
                        sendJsonToJs.put("msgType","QuestionQidH5");
                        JSONObject data = new JSONObject();
                        sendJsonToJs.put("data",data);
                        SendDataToJs(sendJsonToJs.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    /**
     * 获取更多的试题
     */
    private void requestData(){
        // When the held count has reached mWrongNum, a QuestionMore message does nothing.
        if(mQuestions.size()<mWrongNum){
            isOnLoadMore = true;
            WrongQByQidsRequest request = new WrongQByQidsRequest();
            request.setSubjectId(mSubjectId);
            request.setQids(getQids());
            request.startRequest(PaperResponse.class, new EXueELianBaseCallback<PaperResponse>() {
                @Override
                protected void onResponse(RequestBase request, PaperResponse response) {
                    if(response.getStatus().getCode() == 0){
                        WrongQByQidsRequest qidsRequest = (WrongQByQidsRequest) request;
                        String ids = qidsRequest.getQids();
                        String[] arr = ids.split(",");
                        // mCurrentPos advances by the number of ids sent, not by the number of
                        // questions returned; e.g. at 19 with 50 ids the request carries ids 20 to
                        // 49, 30 of them, and mCurrentPos becomes 49.
                        mCurrentPos+=arr.length;
                        JSONObject sendJsonToJs = new JSONObject();
                        try {
                            sendJsonToJs.put("msgType","QuestionMore");
                            // Only the first paper in the response is used: its questions are
                            // appended to mQuestions and its test data goes to the page with type
                            // more.
                            Paper newPaper = new Paper(response.getData().get(0), QuestionShowType.MISTAKE_ANALYSIS);
                            mQuestions.addAll(newPaper.getQuestions());

                            Gson gson = new Gson();
                            String question = gson.toJson(response.getData().get(0).getPaperTest());
                            JSONObject data = new JSONObject();
                            data.put("question",question);
                            data.put("type","more");
                            sendJsonToJs.put("data", data);
                            SendDataToJs(sendJsonToJs.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        ToastManager.showMsg(response.getStatus().getDesc());
                    }
                    // Cleared after both a success and an error status, and in onFail, so the next
                    // QuestionMore can try again.
                    isOnLoadMore = false;
                }

                @Override
                public void onFail(RequestBase request, Error error) {
                    isOnLoadMore = false;
                    ToastManager.showMsg(error.getMessage());
                }
            });

        }

    }

    private void setDeleteItem(final String qid){
        // The loading view stays up until either callback hides it.
        rootView.showLoadingView();
        MistakeDeleteQuestionRequest deleteQuestionRequest = new MistakeDeleteQuestionRequest();
        deleteQuestionRequest.questionId = qid;
        deleteQuestionRequest.startRequest(EXueELianBaseResponse.class, new EXueELianBaseCallback<EXueELianBaseResponse>() {
            @Override
            protected void onResponse(RequestBase request, EXueELianBaseResponse response) {
                rootView.hiddenLoadingView();
                if (response.getStatus().getCode() == 0) {
                    // State changes only after the server confirms: the count drops, the question
                    // leaves mQuestions and mQids, and listeners get a MistakeDeleteMessage with
                    // the new count and the old position.
                    mWrongNum--;
                    MistakeDeleteMessage msg = new MistakeDeleteMessage();
                    msg.wrongNum = mWrongNum;
                    int pos = getPositionFromQid(qid);
                    msg.position = pos;
                    // The position is found before removal. If the qid is not loaded,
                    // getPositionFromQid gives -1 and no loaded question is removed.
                    if (pos >= 0) mQuestions.remove(pos);
                    msg.questionId = qid;
                    msg.subjectId = mSubjectId;
                    // A removed id at or before the last loaded one moves that index back.
                    int qidPos = mQids.indexOf(qid);
                    // E.g. mQids [a,b,c,d] with a and b loaded (mCurrentPos 1): deleting b gives
                    // mCurrentPos 0 and mQids [a,c,d], so the next getQids still starts at c.
                    if (qidPos >= 0 && qidPos <= mCurrentPos) {
                        mCurrentPos--;
                    }
                    mQids.remove(msg.questionId);
                    EventBus.getDefault().post(msg);
                    // Deleting the last wrong question closes the screen instead of telling the
                    // page.
                    if (mWrongNum == 0) {
                        finish();
                    } else {
                        try {
                            JSONObject sendJsonToJs = new JSONObject();
                            sendJsonToJs.put("msgType","MistakeDelete");
                            JSONObject object = new JSONObject();
                            object.put("qid",qid);
                            sendJsonToJs.put("data",object);
                            SendDataToJs(sendJsonToJs.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastManager.showMsg(response.getStatus().getDesc());
                }
            }

            @Override
            public void onFail(RequestBase request, Error error) {
                rootView.hiddenLoadingView();
                ToastManager.showMsg(error.getMessage());
            }
        });
    }

    /**
     * Returns the list index of the question with this qid, or -1 when none matches.
     */
    private int getPositionFromQid(String qid){
        for(int i = 0 ; i <mQuestions.size();i++){
            BaseQuestion item = mQuestions.get(i);
            if(item.getQid().equals(qid)){
                return i;
            }
        }
        return -1;
    }

    private String getQids(){
        String qids = "";
        // Builds the comma-separated ids for the next load from every id after mCurrentPos; when
        // mCurrentPos is already the last index, the loop would give nothing, so that last id
        // alone is returned.
        if (mCurrentPos==mQids.size()-1){
            qids = mQids.get(mCurrentPos);
        }else{
            for(int i=mCurrentPos+1;i<mQids.size();i++){
                if(TextUtils.isEmpty(qids)){
                    qids = mQids.get(i);
                }else{
                    qids+=(","+mQids.get(i));
                }
            }
        }
        return qids;
    }
}
