/*
 * Event data for a deleted wrong question; besides the position and the count, it also carries the
 * question and subject ids.
 */
package com.lanvonix.gphone.student.user.mistake.response;

/**
 * Posted when a wrong question is deleted: its place in the screen's list, and the count left.
 */
public class MistakeDeleteMessage {
    public int position;
    public String questionId;
    public int wrongNum;
    public String subjectId;
}
