/*
 * POST call to the answer-check path; answers must hold the JSON text before startRequest, as
 * CheckAnswerManager sets it.
 */
package com.lanvonix.gphone.student.mistakeredo.request;

import com.example.exueeliannetwork.RequestBase;
import com.lanvonix.gphone.student.base.EXueELianBaseRequest;

/**
 * Asks the server to check answers: answers is a JSON array of {qid, jsonAnswer}.
 */
public class CheckAnswerRequest extends EXueELianBaseRequest {
    public String answers;

    @Override
    protected RequestBase.HttpType httpType() {
        return RequestBase.HttpType.POST;
    }

    @Override
    protected String urlPath() {
        return "/q/checkAnswer";
    }
}
