/*
 * Shows a paper's analysis in a web page and passes messages between that page and native screens.
 * A caller starts the activity with a paper key and, optionally, a list of positions. initIntent
 * loads the paper from DataFetcher by that key. When the page finishes loading, JsFinished sends
 * it an init message with the paper test, the stage id and any positions. Messages from the page
 * open the error-report screen, an operation picture preview or a photo viewer. The error button
 * sends QuestionQidH5 back to the page.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.common.activity.PhotoActivity;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.AnswerErrorActicity;
import com.lanvonix.gphone.student.questions.operation.OperaPicPreviewActivity;
import com.lanvonix.gphone.student.util.DataFetcher;
import com.lanvonix.gphone.student.util.LoginInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisWebActivity extends BaseQuestionWebActivity {

    private String mKey;
    private Paper mPaper;
    private ArrayList<BaseQuestion> mQuestions;

    private ImageView mBackView;
    private TextView mErrorView;

    private String mComeFrom;

    private ArrayList<Integer> mLevelPositions;

    /**
     * Starts with only a paper key, so there is no come-from marker and no positions, and the init
     * message carries no index fields.
     */
    public static void invoke(Activity activity, String key) {
        Intent intent = new Intent(activity, AnalysisWebActivity.class);
        intent.putExtra("extra_Paper", key);
        activity.startActivity(intent);
    }

    /**
     * Report-screen variant: it marks the origin as come_report and passes positions; the first is
     * sent as index and the second as child_index.
     */
    public static void invoke(Activity activity,String key, ArrayList<Integer> levelPositions) {
        Intent intent = new Intent(activity, AnalysisWebActivity.class);
        intent.putExtra("extra_Come","come_report");
        intent.putExtra("extra_Paper", key);
        intent.putIntegerArrayListExtra("extra_levelPositions", levelPositions);
        activity.startActivity(intent);
    }

    @Override
    protected void initIntent() {
        mKey = getIntent().getStringExtra("extra_Paper");
        // Without a key there is nothing to show: onCreate stops once the activity is finishing.
        if(TextUtils.isEmpty(mKey)){
            finish();
            return;
        }
        mComeFrom = getIntent().getStringExtra("extra_Come");

        // DataFetcher must hold a paper for this key, because the result is dereferenced on the
        // next line.
        mPaper = DataFetcher.getInstance().getPaper(mKey);

        mQuestions = mPaper.getQuestions();

        mLevelPositions = getIntent().getIntegerArrayListExtra("extra_levelPositions");
    }

    @Override
    protected void initView() {
        // The analysis controls sit in a ViewStub, so backview and errorview can be found only
        // after inflate.
        ViewStub vs = findViewById(R.id.vs_analysis);
        vs.inflate();

        mBackView = findViewById(R.id.backview);
        mErrorView = findViewById(R.id.errorview);
    }

    @Override
    protected void listener() {
        mBackView.setOnClickListener(this);
        mErrorView.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected String initUrl() {
        // Debug builds load the page from a development server; other builds load the copy bundled
        // in the app's assets.
        return isDebug? "http://debug.example/rattrap/analysis.html" : "file:///android_asset/js/analysis.html";
    }

    @Override
    protected void JsFinished() throws JSONException {
        /**
         *  msgType -> String：QuestionMore
         data -> JSONObject
         type -> String：init
         question -> String(试题JSON字符串)
         stageId -> String：(阶段id)
         index -> int：(大题排序)
         child_index -> int：(小题排序)
         */

        JSONObject object = new JSONObject();
        object.put("msgType", MSGTYPE.QuestionMore);
        Gson gson = new Gson();
        // The paper test is serialized by Gson and stored under question as a string, so the page
        // receives it as encoded text, not as a nested object.
        String question = gson.toJson(mPaper.getPaperBean().getPaperTest());
        JSONObject data = new JSONObject();
        data.put("question",question);
        data.put("type", TYPE.init);
        data.put("stageId", LoginInfo.getStageid());
        // Positions are consumed. Example: [2, 1] sends index 2 and child_index 1 and leaves [],
        // so a later page finish sends neither.
        if(mLevelPositions != null && mLevelPositions.size() > 0){
            int index = mLevelPositions.get(0);
            data.put("index",index);
            mLevelPositions.remove(0);
            if(mLevelPositions.size() > 0){
                int childIndex = mLevelPositions.get(0);
                data.put("child_index", childIndex);
                mLevelPositions.remove(0);
            }
        }

        object.put("data", data);
        SendDataToJs(object.toString());
    }

    @Override
    protected void JsToNative(String msgType, String data) {
        // Unknown message types are ignored. Each handler's JSON errors are printed and dropped,
        // so one bad message does not end the activity.
        switch (msgType){
            case MSGTYPE.QuestionQid:
                try {
                    JSONObject object = new JSONObject(data);
                    // optString yields "" when qid is absent, and the error screen is then opened
                    // with an empty id.
                    String qid = object.optString("qid");
                    AnswerErrorActicity.invoke(this,qid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case MSGTYPE.Operation:
                try {
                    operation(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case MSGTYPE.Picture:
                try {
                    picture(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void operation(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        String type = object.optString("type");
        String qid = object.optString("qid");
        switch (type){
            case TYPE.view:
                // Only the first answer path is previewed; with no array, or an empty one, the
                // preview receives "".
                JSONArray jsonArray = object.optJSONArray("jsonAnswer");
                String path= "";
                if(jsonArray != null && jsonArray.length() > 0){
                    path = jsonArray.getString(0);
                }
                OperaPicPreviewActivity.invoke(this,path);
                break;
        }
    }

    private void picture(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        String type = object.optString("type");
        switch (type){
            case TYPE.view:
                // picture_select arrives as a string holding the chosen position, for example "2"
                // is passed on as 2; a missing key or array throws JSONException, which JsToNative
                // catches.
                String position = object.getString("picture_select");

                JSONArray array = object.getJSONArray("jsonAnswer");
                ArrayList<String> strings = new ArrayList<String>();
                for(int i = 0; i < array.length(); i++){
                    strings.add(array.getString(i));
                }
                PhotoActivity.LaunchActivity(this,strings,Integer.parseInt(position),hashCode(),1);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. The error button opens nothing natively: it sends QuestionQidH5
        // with an empty data object for the page to handle.
        switch (v.getId()){
            case R.id.backview:
                finish();
                break;
            case R.id.errorview:
                JSONObject object = new JSONObject();
                try {
                    object.put("msgType", MSGTYPE.QuestionQidH5);
                    JSONObject data = new JSONObject();
                    object.put("data", data);
                    SendDataToJs(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

}
