/*
 * POST call carrying a finished paper; SubmitQuesitonTask fills every field in its background
 * step, including the answers JSON and the paper's timing strings.
 */
package com.lanvonix.gphone.student.questions.answerframe.http.request;

import com.example.exueeliannetwork.RequestBase;
import com.lanvonix.gphone.student.base.EXueELianBaseRequest;

/**
 * Submits a paper: answers is a JSON array of {qid, jsonAnswer, costtime}; the times are those of
 * the paper's status.
 */
public class SubmitPaperRequest extends EXueELianBaseRequest {
    public String paperId;
    /**
     * Passed through from the task's type argument.
     */
    public int type;
    public String begintime;
    public String endtime;
    public String costtime;
    public String answers;

    @Override
    protected RequestBase.HttpType httpType() {
        return RequestBase.HttpType.POST;
    }

    @Override
    protected String urlPath() {
        return "/q/submitPaper";
    }
}
