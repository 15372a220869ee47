/*
 * Flattens and counts a question list for the progress bar and the answer card.
 */
package com.lanvonix.gphone.student.questions.answerframe.util;

import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionUtil {
    /**
     * The questions the user answers: each question, or its children when it is complex.
     */
    public static List<BaseQuestion> answerable(List<BaseQuestion> questions) {
        List<BaseQuestion> answerable = new ArrayList<>();
        for (BaseQuestion question : questions) {
            // Only one level is opened, and a complex child is added as it is. For example, [A,
            // B(b1, b2)] gives [A, b1, b2].
            answerable.addAll(question.isComplexQuestion() ? question.getChildren() : Collections.singletonList(question));
        }
        return answerable;
    }

    /**
     * Counts the answered questions: a complex question counts by its children.
     */
    public static int calculateCompleteCount(ArrayList<BaseQuestion> questions) {
        int count = 0;
        for (BaseQuestion question : questions) {
            if (question.isComplexQuestion()) {
                // Recursion opens every level, and a complex question's own answered flag is
                // ignored. For example, with A answered and only b2 answered, the count is 2.
                count += calculateCompleteCount(question.getChildren());
            } else if (question.getHasAnswered()) {
                count++;
            }
        }
        return count;
    }
}
