/*
 * Holds the paper list the server returns, read through getData; nothing here sets the field.
 */
package com.lanvonix.gphone.student.homework.response;

import com.lanvonix.gphone.student.base.EXueELianBaseResponse;
import com.lanvonix.gphone.student.questions.bean.PaperBean;

import java.util.List;

/**
 * The server's answer with papers.
 */
public class PaperResponse extends EXueELianBaseResponse {
    private List<PaperBean> data;

    public List<PaperBean> getData() {
        return data;
    }
}
