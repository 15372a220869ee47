/*
 * Called when a question's answer changes; MistakeRedoActivity uses it to judge its submit button
 * again.
 */
package com.lanvonix.gphone.student.questions.answerframe.listener;

import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;

public interface OnAnswerStateChangedListener {
    void onAnswerStateChanged(BaseQuestion question);
}
