/*
 * A read-only entry with getters only. Its QuestionsBean can list child PaperTestBeans, so a
 * paper's entries form a tree.
 */
package com.lanvonix.gphone.student.questions.bean;

import java.io.Serializable;

/**
 * One question of a paper: its place (id, pid) and the question itself (qid, questions).
 */
public class PaperTestBean implements Serializable {
    private String id;
    private String pid;
    private String qid;
    private QuestionsBean questions;

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getQid() {
        return qid;
    }

    public QuestionsBean getQuestions() {
        return questions;
    }
}
