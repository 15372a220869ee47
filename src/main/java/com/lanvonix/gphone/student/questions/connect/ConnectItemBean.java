/*
 * Plain mutable holder, filled through setters, for one end of a connection; originPosition lets a
 * pair be traced back to the question's choice list.
 */
package com.lanvonix.gphone.student.questions.connect;

/**
 * One end of a connected pair: the choice's index among the question's choices and its text.
 */
public class ConnectItemBean {
    private int originPosition;
    private String text;

    public int getOriginPosition() {
        return originPosition;
    }

    public void setOriginPosition(int originPosition) {
        this.originPosition = originPosition;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
