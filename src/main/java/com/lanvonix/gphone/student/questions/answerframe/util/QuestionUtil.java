package com.lanvonix.gphone.student.questions.answerframe.util;

import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;

import java.util.ArrayList;

public class QuestionUtil {
    /**
     * Counts the answered questions: a complex question counts by its children.
     */
    public static int calculateCompleteCount(ArrayList<BaseQuestion> questions) {
        int count = 0;
        for (BaseQuestion question : questions) {
            if (question.isComplexQuestion()) {
                count += calculateCompleteCount(question.getChildren());
            } else if (question.getHasAnswered()) {
                count++;
            }
        }
        return count;
    }
}
