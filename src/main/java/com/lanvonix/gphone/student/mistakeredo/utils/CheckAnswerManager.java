/*
 * Sends one check request per submitted question and reports its course to a single listener.
 * start flattens the question into its answerable items and sends each qid with its answer as
 * JSON. It calls onCheckAnswerStart before the request goes out. The reply triggers exactly one of
 * success or error, then always onCheckAnswerEnd. A listener must be set before start, because
 * every callback uses it without a null check.
 */
package com.lanvonix.gphone.student.mistakeredo.utils;

import com.example.exueeliannetwork.RequestBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.lanvonix.gphone.student.base.EXueELianBaseCallback;
import com.lanvonix.gphone.student.mistakeredo.request.CheckAnswerRequest;
import com.lanvonix.gphone.student.mistakeredo.response.CheckAnswerResponse;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionUtil;

import java.util.Collections;
import java.util.List;

/**
 * Checks a redone question's answers through the server: a complex question by its children.
 */
public class CheckAnswerManager {
    private onCheckAnswerListener mListener;

    public static CheckAnswerManager create() {
        return new CheckAnswerManager();
    }

    public void setCheckAnswerListener(onCheckAnswerListener listener) {
        mListener = listener;
    }

    public void start(final BaseQuestion question) {
        JsonArray answers = new JsonArray();
        // The order of this list fixes the order of the items sent, and so the order of the
        // response items.
        List<BaseQuestion> checked = QuestionUtil.answerable(Collections.singletonList(question));
        for (BaseQuestion q : checked) {
            JsonObject answer = new JsonObject();
            answer.addProperty("qid", q.getQid());
            // Gson turns the answer object into a JSON tree, so it nests as JSON rather than as a
            // quoted string.
            answer.add("jsonAnswer", new Gson().toJsonTree(q.getAnswer()));
            answers.add(answer);
        }
        CheckAnswerRequest request = new CheckAnswerRequest();
        request.answers = answers.toString();
        mListener.onCheckAnswerStart();
        request.startRequest(CheckAnswerResponse.class, new EXueELianBaseCallback<CheckAnswerResponse>() {
            @Override
            protected void onResponse(RequestBase request, CheckAnswerResponse response) {
                // Code 0 is success; any other code passes the server's description to
                // onCheckAnswerError.
                if (response.getStatus().getCode() == 0) {
                    mListener.onCheckAnswerSuccess(question, response);
                } else {
                    mListener.onCheckAnswerError(response.getStatus().getDesc());
                }
                mListener.onCheckAnswerEnd();
            }

            @Override
            public void onFail(RequestBase request, Error error) {
                mListener.onCheckAnswerError(error.getMessage());
                mListener.onCheckAnswerEnd();
            }
        });
    }

    public interface onCheckAnswerListener {
        void onCheckAnswerStart();

        void onCheckAnswerSuccess(BaseQuestion question, CheckAnswerResponse bean);

        void onCheckAnswerError(String message);

        void onCheckAnswerEnd();
    }
}
