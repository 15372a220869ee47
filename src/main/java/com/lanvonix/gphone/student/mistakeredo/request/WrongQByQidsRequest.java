/*
 * Call that fetches wrong questions by subject and qid list; with no httpType override it uses the
 * base request's method. getQids lets the caller read back which qids were asked for.
 */
package com.lanvonix.gphone.student.mistakeredo.request;

import com.lanvonix.gphone.student.base.EXueELianBaseRequest;

/**
 * Asks the server for wrong questions by qid (comma-joined), answered as one paper in that order.
 */
public class WrongQByQidsRequest extends EXueELianBaseRequest {
    private String subjectId;
    private String qids;

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setQids(String qids) {
        this.qids = qids;
    }

    public String getQids() {
        return qids;
    }

    @Override
    protected String urlPath() {
        return "/mistake/questionsByQids";
    }
}
