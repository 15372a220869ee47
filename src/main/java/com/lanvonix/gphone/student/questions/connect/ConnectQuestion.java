/*
 * Connection question that reuses the fill-blank parent's storage, saving and status for its
 * "left,right" answer strings, and only adds access to the choices.
 */
package com.lanvonix.gphone.student.questions.connect;

import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;
import com.lanvonix.gphone.student.questions.fillblank.FillBlankQuestion;

import java.util.List;

/**
 * Pairs of choices to connect: the user's answer is a list of "left,right" strings.
 */
public class ConnectQuestion extends FillBlankQuestion {
    public ConnectQuestion(PaperTestBean bean, QuestionShowType type, String submitStatus) {
        super(bean, type, submitStatus);
    }

    /**
     * No copy is made here, unlike ClassifyQuestion.getChoice, so the caller gets whatever list
     * the bean returns.
     */
    public List<String> getChoices() {
        return getBean().getQuestions().getChoices();
    }
}
