/*
 * Turns a classification question's stored answer strings into one list of choice indexes per
 * category for the page. Storage, saving and status all come from the fill-blank parent; only the
 * choice access and the per-category split are added here.
 */
package com.lanvonix.gphone.student.questions.classify;

import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;
import com.lanvonix.gphone.student.questions.fillblank.FillBlankQuestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Choices to sort into categories: the user's answer holds one string per category, the chosen
 * choices' indexes joined by ",".
 */
public class ClassifyQuestion extends FillBlankQuestion {
    public ClassifyQuestion(PaperTestBean bean, QuestionShowType type, String submitStatus) {
        super(bean, type, submitStatus);
    }

    /**
     * Returns a new list on every call, so callers can reorder or edit it without touching the
     * bean's choices.
     */
    public ArrayList<String> getChoice() {
        return new ArrayList<>(getBean().getQuestions().getChoices());
    }

    /**
     * One list per category of the question (as many as its correct answer has), empty where
     * nothing is placed yet.
     */
    public List<List<String>> getAnswerList() {
        List<List<String>> answerList = new ArrayList<>();
        List<String> answers = getStringAnswers();
        // Taking the larger count keeps a slot for every category even before any is answered:
        // with answers ["0,2"] and three correct answers, three lists come back and the last two
        // are empty.
        int categories = Math.max(answers.size(), getBean().getQuestions().getAnswer().size());
        for (int i = 0; i < categories; i++) {
            String category = i < answers.size() ? answers.get(i) : "";
            // The empty check matters because "".split(",") yields one empty string, which would
            // show up as a phantom choice.
            answerList.add(category.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(category.split(","))));
        }
        return answerList;
    }
}
