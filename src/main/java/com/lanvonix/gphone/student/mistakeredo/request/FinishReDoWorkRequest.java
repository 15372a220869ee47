/*
 * POST call that closes a redo session; the deleted qids go in through setDeleteWqidList, and
 * urlPath gives the finish path.
 */
package com.lanvonix.gphone.student.mistakeredo.request;

import com.example.exueeliannetwork.RequestBase;
import com.lanvonix.gphone.student.base.EXueELianBaseRequest;

/**
 * Ends a redo of wrong questions: the server drops the ones the user deleted (comma-joined qids).
 */
public class FinishReDoWorkRequest extends EXueELianBaseRequest {
    private String deleteWqidList;

    public void setDeleteWqidList(String deleteWqidList) {
        this.deleteWqidList = deleteWqidList;
    }

    @Override
    protected RequestBase.HttpType httpType() {
        return RequestBase.HttpType.POST;
    }

    @Override
    protected String urlPath() {
        return "/mistake/finishReDoWork";
    }
}
