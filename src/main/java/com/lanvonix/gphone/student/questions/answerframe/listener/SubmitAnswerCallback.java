/*
 * SubmitQuesitonTask calls these on the main thread.
 */
package com.lanvonix.gphone.student.questions.answerframe.listener;

/**
 * Hears how a paper's submission went: sent, failed to reach the server, or refused by it.
 */
public interface SubmitAnswerCallback {
    void onSuccess();

    void onFail();

    /**
     * totalCount is the number of answers; current is how many have been read so far.
     */
    void onUpdate(int totalCount, int current);

    void onDataError(int errorNo, String errorMessage);
}
