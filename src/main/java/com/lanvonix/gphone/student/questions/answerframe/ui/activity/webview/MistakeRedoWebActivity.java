/*
 * Shows a student's wrong questions in a web page for redoing and relays JSON messages between
 * that page and native code. The intent carries a key into the DataFetcher cache and the ordered
 * qid list; initIntent builds a slot list from the cached paper, and JsFinished sends that first
 * batch once the page is ready. JsToNative routes page messages to answer checking, answer saving,
 * notes, load-more requests, deletion marking and the matching and classify popups. Replies go
 * back through SendDataToJs as objects holding msgType and data. Marked deletions build up in a
 * comma string and are sent to the server on back press, which then closes the activity.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.content.Context;
import android.content.Intent;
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

import com.example.exueeliannetwork.RequestBase;
import com.google.gson.Gson;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.base.EXueELianBaseCallback;
import com.lanvonix.gphone.student.customviews.ClassifyChoice;
import com.lanvonix.gphone.student.homework.response.PaperResponse;
import com.lanvonix.gphone.student.mistakeredo.RedoAnswerCardFragment;
import com.lanvonix.gphone.student.mistakeredo.adapter.RedoAnswerCardAdapter;
import com.lanvonix.gphone.student.mistakeredo.request.FinishReDoWorkRequest;
import com.lanvonix.gphone.student.mistakeredo.request.WrongQByQidsRequest;
import com.lanvonix.gphone.student.mistakeredo.response.CheckAnswerResponse;
import com.lanvonix.gphone.student.mistakeredo.response.FinishReDoWorkResponse;
import com.lanvonix.gphone.student.mistakeredo.utils.CheckAnswerManager;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.NotesActicity;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.bean.PadBean;
import com.lanvonix.gphone.student.questions.bean.PaperBean;
import com.lanvonix.gphone.student.questions.classify.ClassifyDrawerLayout;
import com.lanvonix.gphone.student.questions.classify.ClassifyQuestion;
import com.lanvonix.gphone.student.questions.connect.ConnectItemBean;
import com.lanvonix.gphone.student.questions.connect.ConnectQuestion;
import com.lanvonix.gphone.student.questions.connect.ConnectResultAdapter;
import com.lanvonix.gphone.student.questions.connect.ConnectedBean;
import com.lanvonix.gphone.student.user.mistake.response.MistakeDeleteMessage;
import com.lanvonix.gphone.student.userevent.UserEventManager;
import com.lanvonix.gphone.student.util.DataFetcher;
import com.lanvonix.gphone.student.util.LoginInfo;
import com.lanvonix.gphone.student.util.ToastManager;
import com.lanvonix.gphone.student.util.time.CountDownManager;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des:错题重做界面
 */
public class MistakeRedoWebActivity extends BaseQuestionWebActivity implements RedoAnswerCardAdapter.OnItemClickListener, CheckAnswerManager.onCheckAnswerListener {
    private ImageView mBackView;
    private ImageView mAnswerCardView;
    /**
     * One slot per wrong question, indexed as the page orders them. A slot stays null until its
     * question is loaded from the cached paper or a load-more response.
     */
    private ArrayList<BaseQuestion> mQuestions;
    private String mSubjectId;
    /**
     * Key used to fetch the Paper from DataFetcher; the Paper object itself is never put in the
     * intent.
     */
    private String mKey;
    private Paper mPaper;
    /**
     * Created with the activity, but its callbacks only reach this class after listener()
     * registers it.
     */
    private CheckAnswerManager mAnswerManager = CheckAnswerManager.create();
    /**
     * Ordered ids of all wrong questions; getQids slices it by index to build load-more requests,
     * and its size sets the answer card's length.
     */
    private ArrayList<String> mQids;
    private String mTitleString;
    private RedoAnswerCardFragment mAnswerCardFragment;
    private PopupWindow mPopWindow;
    private ConnectResultAdapter mResultAdapter;
    private View mResultCard;
    /**
     * Total wrong count from the intent, 0 when absent. It sizes mQuestions, is sent to the page
     * as count, and is the starting value deleteItem counts down from.
     */
    private int mWrongNum;
    /**
     * Comma-joined ids marked for deletion; empty means nothing is pending. Marking "a" and then
     * "b" gives "a,b", and an id marked twice appears twice.
     */
    private String mQidsToRemove = "";
    private ImageView mAnswerResult;
    /**
     * True while a load-more request is running. It is set just before the request and cleared in
     * both the success and failure callbacks.
     */
    private boolean isOnLoadMore;
    private String mStageId;
    /**
     * Replaced by a new drawer on each classify message; onBackPressed checks it so back closes
     * the drawer first.
     */
    private ClassifyDrawerLayout mClassifyDrawerLayout;

    /**
     * Intent extra keys. The paper key uses the literal "extra_Paper" instead, so LaunchActivity
     * and initIntent must keep that string identical.
     */
    private static final String SUBJECTID = "subjectId";
    private static final String TITLE = "title";
    private static final String WRONG_NUM = "wrongNum";
    private static final String QIDS = "qids";
    private static final String STAGEID = "stageId";

    /**
     * @param context  上下文
     * @param key      试卷ID
     * @param title    标题
     * @param subId    学科ID
     * @param stageId  stageId
     * @param wrongNum 错题数
     * @des 试卷跳转方法
     */
    public static void LaunchActivity(Context context, String key, String title, String subId, String stageId, int wrongNum, ArrayList<String> qids) {
        // Only the key is passed, so the caller must already have cached the paper under it in
        // DataFetcher; otherwise initIntent finishes the activity.
        Intent intent = new Intent(context, MistakeRedoWebActivity.class);
        intent.putExtra("extra_Paper", key);
        intent.putExtra(TITLE, title);
        intent.putExtra(SUBJECTID, subId);
        intent.putExtra(STAGEID, stageId);
        intent.putExtra(WRONG_NUM, wrongNum);
        intent.putStringArrayListExtra(QIDS, qids);
        context.startActivity(intent);
    }
    @Override
    protected void initIntent() {
        mKey = getIntent().getStringExtra("extra_Paper");
        if (TextUtils.isEmpty(mKey)) {
            finish();
        }
        mPaper = DataFetcher.getInstance().getPaper(mKey);
        if (mPaper == null) {
            finish();
        } else {
            mTitleString = getIntent().getStringExtra(TITLE);
            mSubjectId = getIntent().getStringExtra(SUBJECTID);
            mStageId = getIntent().getStringExtra(STAGEID);
            mWrongNum = getIntent().getIntExtra(WRONG_NUM, 0);
            mQids = getIntent().getStringArrayListExtra(QIDS);
            Paper.generateUsedNumbersForWrongQuestion(mPaper.getQuestions(), mWrongNum);
            // The slots are filled with nulls because ArrayList capacity alone creates no
            // elements, and set(i) needs an existing index. With mWrongNum 20 and 5 cached
            // questions, slots 0 to 4 are filled and 5 to 19 stay null until load-more fills them.
            mQuestions = new ArrayList<BaseQuestion>(mWrongNum);
            for (int i = 0; i < mWrongNum; i++) {
                mQuestions.add(null);
            }
            ArrayList<BaseQuestion> questions = mPaper.getQuestions();
            for (int i = 0; i < questions.size(); i++) {
                mQuestions.set(i, questions.get(i));

            }
        }
    }

    @Override
    protected void initView() {

        // The redo controls live inside a ViewStub, so it must be inflated before findViewById can
        // find the back, card and result views.
        ViewStub stub = findViewById(R.id.vs_redo);
        stub.inflate();
        mBackView = findViewById(R.id.backview);
        mAnswerCardView = findViewById(R.id.answercardview);
        mResultCard = findViewById(R.id.answer_result);
        mAnswerResult = findViewById(R.id.iv_result);
    }

    @Override
    protected void listener() {
        // Both buttons route to onClick, which tells them apart by view id.
        mBackView.setOnClickListener(this);
        mAnswerCardView.setOnClickListener(this);
        // Without this registration, the check started in JsToNative would never report back to
        // this activity.
        mAnswerManager.setCheckAnswerListener(this);
    }

    @Override
    protected void initData() {
        // Registers for NotesMessage replies from the notes screen; onDestroy unregisters it, and
        // the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String initUrl() {
        // Debug builds load the page from a development server; other builds load the copy bundled
        // in the app's assets.
        return isDebug ? "http://debug-host.example/rattrap/redo.html" : "file:///android_asset/js/redo.html";

    }

    @Override
    protected void JsFinished() throws JSONException {
        // The first batch is the cached paper's tests serialized as a string under "question",
        // with type "init". count is the total wrong count, not the batch size. stageId comes from
        // LoginInfo, not from the intent's stage id.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msgType", "QuestionMore");
        Gson gson = new Gson();
        String question = gson.toJson(mPaper.getPaperBean().getPaperTest());
        JSONObject data = new JSONObject();
        data.put("question", question);
        data.put("type", "init");
        data.put("count", mWrongNum);
        data.put("stageId", LoginInfo.getStageid());
        jsonObject.put("data", data);
        SendDataToJs(jsonObject.toString());
    }

    @Override
    protected void JsToNative(String msgType, String data) {

        // Each case parses data as JSON, and a JSONException is only printed. The case strings
        // must match the page's msgType values exactly as written.
        switch (msgType) {
            case "MisRedoSubmit":// 提交检查答案
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String questionID = jsonObject.optString("qid");
                    // Only a question already in a slot can be checked; an unknown or
                    // not-yet-loaded qid is ignored. Results come back through the onCheckAnswer
                    // callbacks below.
                    BaseQuestion baseQuestion = getQuestion(questionID);
                    if (baseQuestion != null) {
                        mAnswerManager.start(baseQuestion);
                        UserEventManager.getInstance().whenMistakeRedoSubmit(mSubjectId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "MistakeDelete": // 删除错题
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String qid = jsonObject.optString("qid");
                    // Deletion is only recorded here; the server request waits until the user
                    // leaves through onBackPressed.
                    if (!TextUtils.isEmpty(mQidsToRemove))
                        mQidsToRemove = mQidsToRemove + ",";
                    mQidsToRemove = mQidsToRemove + qid;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "MistakeNote":  // 做笔记
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String questionID = jsonObject.optString("qid");
                    String wqid = jsonObject.optString("wqid");
                    String content = jsonObject.optString("content");
                    // getJSONArray throws when jsonAnswer is missing, so no notes screen opens in
                    // that case. Here the array holds picture paths.
                    JSONArray array = jsonObject.getJSONArray("jsonAnswer");
                    ArrayList<String> paths = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        paths.add(array.getString(i));
                    }
                    // hashCode() is passed as a tag, so onEventMainThread can pick out the
                    // NotesMessage replies meant for this activity.
                    NotesActicity.invoke(this, hashCode(), wqid, questionID, content, paths);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "QuestionMore":     //加载更多
                // A load-more request that arrives while another is running is dropped, not
                // queued; the page has to ask again.
                if (isOnLoadMore) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String start = jsonObject.optString("start");
                    String end = jsonObject.optString("end");
                    // start and end are inclusive indexes into mQids, sent as strings and parsed
                    // in requestData.
                    requestData(start, end);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "SavaAnswer":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String questionID = jsonObject.optString("qid");
                    JSONArray answer = jsonObject.getJSONArray("jsonAnswer");
                    ArrayList<String> answers = new ArrayList<String>();
                    for (int i = 0; i < answer.length(); i++) {
                        answers.add(answer.getString(i));
                    }
                    // Stores the answer on the in-memory question, so a later submit checks what
                    // the user entered.
                    saveAnswer(mQuestions, questionID, answers);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "Connect":   // 连连看结果
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String question_id = jsonObject.optString("qid");
                    BaseQuestion baseQuestion = getQuestion(question_id);
                    if (baseQuestion == null) {
                        return;
                    }
                    // Each answer entry is a "left,right" pair of indexes into choices. For
                    // example, "0,3" links choices[0] to choices[3]; the original positions are
                    // kept so a deletion can rebuild the same strings.
                    List<String> answer = (List<String>) baseQuestion.getAnswer();
                    ConnectQuestion connectQuestion = (ConnectQuestion) baseQuestion;
                    List<String> choices = connectQuestion.getChoices();
                    List<ConnectedBean> connectedList = new ArrayList<ConnectedBean>();
                    for (String answerItem : answer) {
                        String[] item = answerItem.split(",");
                        if (item.length > 0) {
                            ConnectedBean connectedBean = new ConnectedBean();
                            ConnectItemBean left = new ConnectItemBean();
                            left.setOriginPosition(Integer.parseInt(item[0]));
                            left.setText(choices.get(Integer.parseInt(item[0])));
                            ConnectItemBean right = new ConnectItemBean();
                            right.setOriginPosition(Integer.parseInt(item[1]));
                            right.setText(choices.get(Integer.parseInt(item[1])));
                            connectedBean.setLeftItem(left);
                            connectedBean.setRightItem(right);
                            connectedList.add(connectedBean);
                        }
                    }
                    // Each call builds a new popup, replacing mPopWindow and mResultAdapter.
                    initPopWindow(connectedList, question_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "Classfy":   // 分类选择题
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String question_id = jsonObject.optString("qid");
                    String picture_name = jsonObject.optString("content");
                    // The picture name arrives URL-encoded and is decoded before it is used as the
                    // drawer title.
                    picture_name = URLDecoder.decode(picture_name);
                    final String picture_select = jsonObject.optString("picture_select");
                    BaseQuestion baseQuestion = getQuestion(question_id);
                    if (baseQuestion == null) {
                        return;
                    }
                    final ClassifyQuestion classifyQuestion = (ClassifyQuestion) baseQuestion;
                    List<List<String>> lists = classifyQuestion.getAnswerList();
                    // picture_select is the picture's index in the answer lists. "1", for example,
                    // selects lists.get(1), the choice indexes already placed under that picture.
                    showClassifyPopWindow(picture_name, picture_select, classifyQuestion.getChoice(), lists.get(Integer.parseInt(picture_select)), question_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The EventBus method name makes the library deliver this on the main thread. Replies whose
     * tag differs from this activity's hashCode are ignored.
     */
    public void onEventMainThread(NotesActicity.NotesMessage messageBean) {
        if (messageBean.mViewHashCode == hashCode()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgType", "MistakeNote");
                JSONObject data = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                // Each path is sent to the page as both img and imgUrl.
                for (String path : messageBean.mPaths) {
                    JSONObject picture = new JSONObject();
                    picture.put("img", path);
                    picture.put("imgUrl", path);
                    jsonArray.put(picture);
                }
                data.put("content", messageBean.mNotesContent);
                data.put("picture", jsonArray);
                jsonObject.put("data", data);
                SendDataToJs(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview:
                onBackPressed();
                break;
            case R.id.answercardview:  //答题卡
                showAnswerCardFragment();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer per press in this order: the classify drawer, the matching popup,
        // then the answer card. Only with none of them open do pending deletions run, and
        // deleteQuestions finishes the activity itself. The default back only runs when nothing is
        // pending.
        if (mClassifyDrawerLayout != null && mClassifyDrawerLayout.getVisibility() == View.VISIBLE) {
            mClassifyDrawerLayout.dismiss();
        } else if (mPopWindow != null && mPopWindow.isShowing()) {
            dismissResult();
        } else if (mAnswerCardFragment != null && mAnswerCardFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(mAnswerCardFragment).commit();
        } else {
            if (!TextUtils.isEmpty(mQidsToRemove)) {
                deleteQuestions(mQidsToRemove);
            } else {
                super.onBackPressed();
            }
        }
    }

    private void deleteQuestions(final String qids) {
        // The activity finishes on success and on failure alike. Delete events are posted only
        // when the status code is 0, so a failed request shows its message and notifies no
        // listeners.
        rootView.showLoadingView();
        FinishReDoWorkRequest request = new FinishReDoWorkRequest();
        request.setDeleteWqidList(qids);
        request.startRequest(FinishReDoWorkResponse.class, new EXueELianBaseCallback<FinishReDoWorkResponse>() {
            @Override
            protected void onResponse(RequestBase request, FinishReDoWorkResponse response) {
                rootView.hiddenLoadingView();
                if (response.getStatus().getCode() == 0) {
                    // mWrongNum is the count before deletion; deleteItem lowers it once per id.
                    deleteItem(qids, mWrongNum);
                }
                finish();
            }

            @Override
            public void onFail(RequestBase request, Error error) {
                rootView.hiddenLoadingView();
                ToastManager.showMsg(error.getMessage());
                finish();
            }
        });
    }

    // 显示答题卡
    private void showAnswerCardFragment() {
        // The fragment is created and given its data only once, then reused. It is added only when
        // the container is empty, so repeated taps do not stack copies.
        if (mAnswerCardFragment == null) {
            mAnswerCardFragment = new RedoAnswerCardFragment();
            // The card length is the full qid count, not the number of loaded questions.
            mAnswerCardFragment.setData(mPaper, mTitleString, mQids.size());
            mAnswerCardFragment.setOnCardItemSelectListener(this);
        }
        if (mFragmentManager.findFragmentById(R.id.fragment_answercard) == null)
            mFragmentManager.beginTransaction().add(R.id.fragment_answercard, mAnswerCardFragment).commit();
    }

    // 答题卡点击
    @Override
    public void onItemClick(BaseQuestion baseQuestion, int position) {
        // Closes the card, then asks the page to scroll to the chosen index.
        if (mAnswerCardFragment != null) {
            mFragmentManager.beginTransaction().remove(mAnswerCardFragment).commit();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", "AnswerCardJump");
            JSONObject data = new JSONObject();
            data.put("index", position);
            jsonObject.put("data", data);
            SendDataToJs(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 加载更多
    private void requestData(final String start, final String end) {
        String qids = getQids(Integer.parseInt(start), Integer.parseInt(end));
        // An empty range returns before the loading view or the in-flight flag is set, so nothing
        // has to be reset.
        if (TextUtils.isEmpty(qids))
            return;
        rootView.showLoadingView();
        isOnLoadMore = true;
        WrongQByQidsRequest request = new WrongQByQidsRequest();
        request.setSubjectId(mSubjectId);
        request.setQids(qids);
        request.startRequest(PaperResponse.class, new EXueELianBaseCallback<PaperResponse>() {
            @Override
            protected void onResponse(RequestBase request, PaperResponse response) {
                rootView.hiddenLoadingView();
                if (response.getStatus().getCode() == 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("msgType", "QuestionMore");
                        Gson gson = new Gson();
                        // Only the first paper in the response is used, for both the page message
                        // and the slots.
                        String question = gson.toJson(response.getData().get(0).getPaperTest());
                        JSONObject data = new JSONObject();
                        data.put("question", question);
                        data.put("type", "more");
                        data.put("start", start);
                        data.put("end", end);
                        jsonObject.put("data", data);
                        SendDataToJs(jsonObject.toString());
                        // Returned questions go into consecutive slots from start, in response
                        // order. With start 10 and three questions, slots 10, 11 and 12 are
                        // filled.
                        Paper paper = new Paper(response.getData().get(0), QuestionShowType.MISTAKE_REDO);
                        int questionIndex = Integer.parseInt(start);
                        for (BaseQuestion baseQuestion : paper.getQuestions()) {
                            mQuestions.set(questionIndex, baseQuestion);
                            questionIndex++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastManager.showMsg(response.getStatus().getDesc());
                }
                // Cleared on both status paths, so a server error still allows the next load-more
                // request.
                isOnLoadMore = false;
            }

            @Override
            public void onFail(RequestBase request, Error error) {
                isOnLoadMore = false;
                ToastManager.showMsg(error.getMessage());
                rootView.hiddenLoadingView();
            }
        });
    }

    // 获取指定范围内的qids
    private String getQids(int from, int to) {
        String qids = "";
        // The range is inclusive and checked before clipping: a from value outside mQids, or
        // greater than to, gives an empty string. With 12 ids, from 10 and to 19 clips to 11 and
        // returns the ids at 10 and 11 joined by a comma.
        if (from < 0 || from > mQids.size() - 1) {
            return qids;
        }
        if (from > to) {
            return qids;
        }
        if (to > mQids.size() - 1) {
            to = mQids.size() - 1;
        }

        for (int i = from; i <= to; i++) {
            String qid = mQids.get(i);
            if (qids.length() == 0) {
                qids = qids + qid;
            } else {
                qids = qids + "," + qid;
            }
        }
        return qids;
    }

    public void deleteItem(String wqids, int wrongNum) {
        // Posts one event per id and decrements first, so each event carries the count left after
        // that deletion. Starting from 5 with "a,b" posts 4, then 3. position is -1 when the id is
        // not in a loaded top-level slot.
        String[] qids = wqids.split(",");
        for (String qid : qids) {
            wrongNum--;
            MistakeDeleteMessage messageBean = new MistakeDeleteMessage();
            messageBean.position = getQuestionPosition(qid);
            messageBean.questionId = qid;
            messageBean.wrongNum = wrongNum;
            messageBean.subjectId = mSubjectId;
            EventBus.getDefault().post(messageBean);
        }
    }

    // 提交完成检查答案
    @Override
    public void onCheckAnswerStart() {
        // The loading view shown here is hidden in onCheckAnswerEnd.
        rootView.showLoadingView();

    }

    @Override
    public void onCheckAnswerSuccess(BaseQuestion question, CheckAnswerResponse bean) {
        // The question switches to analysis mode. isCorrect starts true, and any part counted as
        // wrong sets it false. With a response, a nonzero pad status counts as wrong; without one,
        // a local status of 1 does.
        boolean isCorrect = true;
        question.setShowType(QuestionShowType.MISTAKE_ANALYSIS);
        question.setMisTakeRedo(true);
        if (question.isComplexQuestion()) {
            List<BaseQuestion> children = question.getChildren();
            int counter = 0;
            for (BaseQuestion child : children) {
                // Here only children whose template is neither answer nor operation are switched.
                // When a response is present, the branch below switches every child anyway.
                if (!child.getTemplate().equals("answer") && !child.getTemplate().equals("operation")) {
                    child.setShowType(QuestionShowType.MISTAKE_ANALYSIS);
                    child.setMisTakeRedo(true);
                }
                if (bean != null) {
                    PadBean pad = child.getBean().getQuestions().getPad();
                    // Response entries are matched to children by position: the child at counter i
                    // takes bean.data[i], so the server's list must follow the children's order.
                    pad.setStatus(bean.data.get(counter).status);
                    pad.setObjectiveScore(bean.data.get(counter).objectiveScore);
                    pad.setAnalysis(bean.data.get(counter).analysis);
                    child.setShowType(QuestionShowType.MISTAKE_ANALYSIS);
                    child.setMisTakeRedo(true);
                    // In this branch a nonzero status from any child counts, including answer and
                    // operation templates.
                    if (pad.getStatus() != 0) {
                        isCorrect = false;
                    }

                } else {
                    // Without a response, the locally stored status decides; answer and operation
                    // children are ignored.
                    if (!child.getTemplate().equals("answer") && !child.getTemplate().equals("operation") && child.getStatus() == 1) {
                        isCorrect = false;
                    }
                }
                counter++;
            }
        } else {
            if (bean != null) {
                PadBean pad = question.getBean().getQuestions().getPad();
                // A single question uses the first response entry, and unlike the complex path
                // above, it ignores answer and operation templates.
                pad.setStatus(bean.data.get(0).status);
                pad.setObjectiveScore(bean.data.get(0).objectiveScore);
                pad.setAnalysis(bean.data.get(0).analysis);

                if (!question.getTemplate().equals("answer") && !question.getTemplate().equals("operation") && pad.getStatus() != 0) {
                    isCorrect = false;
                }
            } else {
                if (!question.getTemplate().equals("answer") && !question.getTemplate().equals("operation") && question.getStatus() == 1) {
                    isCorrect = false;
                }
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgType", "MisRedoSubmit");
            JSONObject data = new JSONObject();
            Gson gson = new Gson();
            String response = gson.toJson(bean);
            // The check response is forwarded to the page as a nested object, so the page can
            // render the analysis; without a response the page gets null.
            data.put("submit", bean == null ? JSONObject.NULL : new JSONObject(response));
            jsonObject.put("data", data);
            SendDataToJs(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The right or wrong badge is shown now and hidden when the countdown, set to a total of
        // 1000, finishes.
        showResultCard(isCorrect);
        CountDownManager.getManager().setTotalTime(1000).setScheduleListener(new CountDownManager.ScheduleListener() {
            @Override
            public void onProgress(long progress) {
            }

            @Override
            public void onFinish() {
                hideResultCard();
            }
        }).start();
    }

    private void hideResultCard() {
        // Called only from the countdown's onFinish.
        mResultCard.setVisibility(View.GONE);
    }

    /**
     * The image depends only on the isCorrect flag worked out in onCheckAnswerSuccess.
     */
    private void showResultCard(boolean isCorrect) {
        mResultCard.setVisibility(View.VISIBLE);
        if (isCorrect) {
            mAnswerResult.setImageResource(R.drawable.answer_right);
        } else {
            mAnswerResult.setImageResource(R.drawable.answer_wrong);
        }
    }

    @Override
    public void onCheckAnswerError(String message) {
        // Only shows the message; the loading view is hidden separately in onCheckAnswerEnd.
        ToastManager.showMsg(message);
    }

    @Override
    public void onCheckAnswerEnd() {
        rootView.hiddenLoadingView();
    }

    /**
     * Questions with the multi, cloze and listen templates are searched through their children
     * recursively; all other templates are matched by qid. Null slots are skipped, and the loop
     * does not stop at the first match, so every question with that qid is saved.
     */
    private void saveAnswer(ArrayList<BaseQuestion> data, String questionId, ArrayList<String> answer) throws JSONException {
        for (BaseQuestion baseQuestion : data) {
            if (baseQuestion == null)
                continue;
            switch (baseQuestion.getTemplate()) {
                case "multi":
                case "cloze":
                case "listen":
                    saveAnswer(baseQuestion.getChildren(), questionId, answer);
                    break;
                default:
                    if (baseQuestion.getQid().equals(questionId)) {
                        baseQuestion.saveAnswer(answer, "0");
                    }
                    break;
            }
        }
    }

    //获得某一题在题目列表中的位置
    private int getQuestionPosition(String questionId) {
        // Linear search over top-level slots; returns -1 when no loaded slot matches.
        for (int i = 0; i < mQuestions.size(); i++) {
            BaseQuestion baseQuestion = mQuestions.get(i);
            if (baseQuestion != null && baseQuestion.getQid().equals(questionId)) {
                return i;
            }
        }
        return -1;
    }

    //获得某一题在题目列表中的引用
    private BaseQuestion getQuestion(String questionId) {
        // Returns the first matching top-level slot. Unlike saveAnswer it does not search
        // children, so a child's qid is not found here.
        for (BaseQuestion baseQuestion : mQuestions) {
            if (baseQuestion != null && baseQuestion.getQid().equals(questionId)) {
                return baseQuestion;
            }
        }
        return null;
    }

    private void initPopWindow(List<ConnectedBean> connectedList, final String qid) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_connect_result, null);//视图内容
        // A full-screen popup anchored to mShowView, whose field comes from the base class.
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
                JSONArray array = new JSONArray();
                try {
                    // Clearing sends an empty array so the page drops every pair; "-1" makes
                    // sendMessageDelete leave out picture_select.
                    sendMessageDelete("ConnectDelete", array, qid, "-1");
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
            public void onDeleted(ConnectedBean bean) {
                try {
                    // Rebuilds the adapter's current pairs as "left,right" strings, the same
                    // format the page sent, and sends the whole list, not just the removed pair.
                    List<ConnectedBean> pairs = mResultAdapter.getData();
                    JSONArray array = new JSONArray();
                    for (ConnectedBean connectedBean : pairs) {
                        String answer = connectedBean.getLeftItem().getOriginPosition() + "," +
                                connectedBean.getRightItem().getOriginPosition();
                        array.put(answer);
                    }
                    sendMessageDelete("ConnectDelete", array, qid, "-1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mPopWindow.showAsDropDown(mShowView);

    }
    private void showClassifyPopWindow(String title, final String select, final ArrayList<String> choices, final List<String> items, final String qid) {

        // A new drawer is created on each call and kept in the field that onBackPressed checks.
        mClassifyDrawerLayout = new ClassifyDrawerLayout(this);
        mClassifyDrawerLayout.show(title, choices, items, new ClassifyChoice.OnClassifyChoiceItemLitener() {
            @Override
            public void onClassifyChoiceItemClick(View view) {

            }

            @Override
            public void onClassifyChoiceItemCloseClick(View view) {
                try {
                    // The tag holds the choice text of the item being closed. The entries of items
                    // are indices into choices, so the items kept are the ones whose
                    // text differs from the tag.
                    String choice = view.getTag().toString();
                    JSONArray array = new JSONArray();
                    for (String item : items) {
                        if (!choice.equals(choices.get(Integer.parseInt(item)))) {
                            array.put(item);
                        }
                    }
                    // select is passed so the page knows which picture's list to replace.
                    sendMessageDelete("ClassfyDelete", array, qid, select);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 发送删除的数据
    private void sendMessageDelete(String msgType, JSONArray array, String qid, String select) throws JSONException {
        // "-1" marks a message with no picture. For example, a classify delete with select "2"
        // includes picture_select "2", while a matching delete leaves the field out.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msgType", msgType);
        JSONObject data = new JSONObject();
        data.put("type", "delete");
        data.put("jsonAnswer", array);
        if (!select.equals("-1"))
            data.put("picture_select", select);
        data.put("qid", qid);
        jsonObject.put("data", data);
        SendDataToJs(jsonObject.toString());
    }

    private void dismissResult() {
        // Adapter animations are cleared before the popup is dismissed.
        if (mResultAdapter != null) {
            mResultAdapter.clearAnim();
        }
        if (mPopWindow.isShowing())
            mPopWindow.dismiss();
    }

}
