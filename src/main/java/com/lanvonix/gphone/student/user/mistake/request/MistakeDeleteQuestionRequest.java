/*
 * POST request naming the question to remove by questionId; only the method and the path are set
 * here, and everything else comes from the base request.
 */
package com.lanvonix.gphone.student.user.mistake.request;

import com.example.exueeliannetwork.RequestBase;
import com.lanvonix.gphone.student.base.EXueELianBaseRequest;

/**
 * Deletes one question from the user's wrong questions.
 */
public class MistakeDeleteQuestionRequest extends EXueELianBaseRequest {
    public String questionId;

    @Override
    protected RequestBase.HttpType httpType() {
        return RequestBase.HttpType.POST;
    }

    @Override
    protected String urlPath() {
        return "/mistake/deleteQuestion";
    }
}
