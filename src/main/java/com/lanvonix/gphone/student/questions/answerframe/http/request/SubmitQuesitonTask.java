/*
 * Collects the paper's saved answers off the main thread, then submits them. doInBackground walks
 * the answerable questions in order, looks each one up in SaveAnswerDBHelper by its made id, and
 * reports progress after each. onPostExecute, back on the main thread, starts the request and
 * turns the reply into onSuccess, onDataError or onFail on the callback. The paper's PaperStatus
 * times must be set before execute, because they are copied at that point.
 */
package com.lanvonix.gphone.student.questions.answerframe.http.request;

import android.content.Context;
import android.os.AsyncTask;

import com.example.exueeliannetwork.RequestBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvonix.gphone.student.base.EXueELianBaseCallback;
import com.lanvonix.gphone.student.base.EXueELianBaseResponse;
import com.lanvonix.gphone.student.db.SaveAnswerDBHelper;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.listener.SubmitAnswerCallback;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionUtil;

import java.util.List;

/**
 * Submits a paper: reads each question's stored answer and time from the database in the
 * background, then sends them with the paper's begin, end and cost times to the server. type says
 * what was answered (1: an exercise).
 */
public class SubmitQuesitonTask extends AsyncTask<String, Integer, SubmitPaperRequest> {
    private final Paper mPaper;
    private final int mType;
    private final SubmitAnswerCallback mCallback;

    public SubmitQuesitonTask(Context context, Paper paper, int type, SubmitAnswerCallback callback) {
        mPaper = paper;
        mType = type;
        mCallback = callback;
    }

    @Override
    protected SubmitPaperRequest doInBackground(String... params) {
        // This list fixes both the order of the answers and the total reported as progress.
        List<BaseQuestion> questions = QuestionUtil.answerable(mPaper.getQuestions());
        JsonArray answers = new JsonArray();
        for (int i = 0; i < questions.size(); i++) {
            String id = SaveAnswerDBHelper.makeId(questions.get(i));
            String answer = SaveAnswerDBHelper.getAnswerJson(id);
            JsonObject item = new JsonObject();
            item.addProperty("qid", questions.get(i).getQid());
            // A question with no saved answer is sent with an empty JSON array, not skipped.
            item.add("jsonAnswer", JsonParser.parseString(answer == null ? "[]" : answer));
            // The cost time comes from the same stored record, under the same id, as the answer.
            item.addProperty("costtime", SaveAnswerDBHelper.getCosttime(id));
            answers.add(item);
            // Progress is (total, done): 10 questions report 10,1 through 10,10, which
            // onProgressUpdate passes to onUpdate on the main thread.
            publishProgress(questions.size(), i + 1);
        }
        SubmitPaperRequest request = new SubmitPaperRequest();
        request.paperId = mPaper.getId();
        request.type = mType;
        request.begintime = mPaper.getPaperStatus().getBegintime();
        request.endtime = mPaper.getPaperStatus().getEndtime();
        request.costtime = mPaper.getPaperStatus().getCosttime();
        request.answers = answers.toString();
        return request;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mCallback.onUpdate(values[0], values[1]);
    }

    @Override
    protected void onPostExecute(SubmitPaperRequest request) {
        request.startRequest(EXueELianBaseResponse.class, new EXueELianBaseCallback<EXueELianBaseResponse>() {
            @Override
            protected void onResponse(RequestBase request, EXueELianBaseResponse response) {
                // Code 0 is success; any other code goes to onDataError with its description,
                // while transport failures go to onFail with no detail.
                if (response.getStatus().getCode() == 0) {
                    mCallback.onSuccess();
                } else {
                    mCallback.onDataError(response.getStatus().getCode(), response.getStatus().getDesc());
                }
            }

            @Override
            public void onFail(RequestBase request, Error error) {
                mCallback.onFail();
            }
        });
    }
}
