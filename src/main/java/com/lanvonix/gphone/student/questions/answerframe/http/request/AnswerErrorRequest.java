/*
 * POST call reporting a fault in a question; qid and content must be filled before startRequest,
 * as AnswerErrorActicity does from its Intent and text box.
 */
package com.lanvonix.gphone.student.questions.answerframe.http.request;

import com.example.exueeliannetwork.RequestBase;
import com.lanvonix.gphone.student.base.EXueELianBaseRequest;

/**
 * Reports an error in the question qid: content is what the user says is wrong.
 */
public class AnswerErrorRequest extends EXueELianBaseRequest {
    public String qid;
    public String content;

    @Override
    protected RequestBase.HttpType httpType() {
        return RequestBase.HttpType.POST;
    }

    @Override
    protected String urlPath() {
        return "/q/answerError";
    }
}
