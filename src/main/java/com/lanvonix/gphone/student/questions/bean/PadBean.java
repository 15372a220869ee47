/*
 * Holds a checked result as a status, an objective score and an analysis text. Only the status can
 * be read back; the other two have setters only.
 */
package com.lanvonix.gphone.student.questions.bean;

import java.io.Serializable;

/**
 * The server's check of the user's answer: status 0 is right.
 */
public class PadBean implements Serializable {
    private int status;
    private String objectiveScore;
    private String analysis;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setObjectiveScore(String objectiveScore) {
        this.objectiveScore = objectiveScore;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }
}
