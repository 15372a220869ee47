/*
 * Runs the paper host with every question and direct child set to the mistake-analysis show type.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity;

import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;

public class MistakeAnalysisActivity extends QuestionHostActivity {
    @Override
    protected QuestionShowType showType() {
        return QuestionShowType.MISTAKE_ANALYSIS;
    }
}
