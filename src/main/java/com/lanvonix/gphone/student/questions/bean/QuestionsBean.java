/*
 * Carries a question's text, choices, correct and user answers, child entries, time spent and the
 * server's check. The lists and pad start empty rather than null, so a freshly made bean never
 * returns null from those getters. The getters hand out the live lists, so a caller's changes
 * alter the bean itself.
 */
package com.lanvonix.gphone.student.questions.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of a question: answer holds the correct answers, jsonAnswer the user's.
 */
public class QuestionsBean implements Serializable {
    private String template;
    private String content;
    private String url;
    private List<String> choices = new ArrayList<>();
    private List<String> answer = new ArrayList<>();
    private List<PaperTestBean> children = new ArrayList<>();
    private List<String> jsonAnswer = new ArrayList<>();
    /**
     * costtime and isChild can only be set here; no getter reads them back.
     */
    private long costtime;
    private String isChild;
    private PadBean pad = new PadBean();

    public String getTemplate() {
        return template;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getChoices() {
        return choices;
    }

    public List<String> getAnswer() {
        return answer;
    }

    public List<PaperTestBean> getChildren() {
        return children;
    }

    public List<String> getJsonAnswer() {
        return jsonAnswer;
    }

    public void setCosttime(long costtime) {
        this.costtime = costtime;
    }

    public void setIsChild(String isChild) {
        this.isChild = isChild;
    }

    public PadBean getPad() {
        return pad;
    }
}
