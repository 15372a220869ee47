/*
 * Exposes a paper's id, name and question entries through getters only; nothing in the class sets
 * them.
 */
package com.lanvonix.gphone.student.questions.bean;

import java.io.Serializable;
import java.util.List;

public class PaperBean implements Serializable {
    private String id;
    private String name;
    private List<PaperTestBean> paperTest;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<PaperTestBean> getPaperTest() {
        return paperTest;
    }
}
