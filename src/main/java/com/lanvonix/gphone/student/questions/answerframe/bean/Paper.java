/*
 * Turns a PaperBean into a tree of questions: one top-level question per paperTest entry, built
 * recursively, with each child given its parent's bean. The template string picks the subclass,
 * and templates not matched become fill-blank. Numbering is a separate step: the two static
 * methods write numbers and level positions into the questions. The paper's timing lives in
 * PaperStatus, ready for submission.
 */
package com.lanvonix.gphone.student.questions.answerframe.bean;

import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.bean.PaperBean;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;
import com.lanvonix.gphone.student.questions.classify.ClassifyQuestion;
import com.lanvonix.gphone.student.questions.connect.ConnectQuestion;
import com.lanvonix.gphone.student.questions.fillblank.FillBlankQuestion;
import com.lanvonix.gphone.student.questions.note.NoteQuestion;
import com.lanvonix.gphone.student.questions.oral.OralComplexQuestion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A paper: its bean, one question per paperTest entry (children from the entry's children), and
 * the times of the user's work on it.
 */
public class Paper implements Serializable {
    private final PaperBean mPaperBean;
    private final ArrayList<BaseQuestion> mQuestions = new ArrayList<>();
    private final PaperStatus mPaperStatus = new PaperStatus();

    public Paper(PaperBean paperBean, QuestionShowType type) {
        mPaperBean = paperBean;
        // Every question starts with the same show type; children get it through createQuestion.
        for (PaperTestBean bean : paperBean.getPaperTest()) {
            mQuestions.add(createQuestion(bean, type, null));
        }
    }

    /**
     * complexBean is null for top-level questions and the parent's bean for children; only note
     * and fill-blank questions receive it.
     */
    private static BaseQuestion createQuestion(PaperTestBean bean, QuestionShowType type, PaperTestBean complexBean) {
        BaseQuestion question;
        // For example, template "listen" gives an OralComplexQuestion, and any template not listed
        // gives a FillBlankQuestion.
        switch (bean.getQuestions().getTemplate()) {
            case "connect":
                question = new ConnectQuestion(bean, type, "0");
                break;
            case "classify":
                question = new ClassifyQuestion(bean, type, "0");
                break;
            case "listen":
                question = new OralComplexQuestion(bean, type, "0");
                break;
            case "note":
                question = new NoteQuestion(bean, type, "0", complexBean);
                break;
            default:
                question = new FillBlankQuestion(bean, type, "0", complexBean);
                break;
        }
        // Recurses at every level, so grandchildren are built too, each with its direct parent's
        // bean as complexBean.
        for (PaperTestBean child : bean.getQuestions().getChildren()) {
            question.getChildren().add(createQuestion(child, type, bean));
        }
        return question;
    }

    public ArrayList<BaseQuestion> getQuestions() {
        return mQuestions;
    }

    public PaperBean getPaperBean() {
        return mPaperBean;
    }

    public String getId() {
        return mPaperBean.getId();
    }

    public String getName() {
        return mPaperBean.getName();
    }

    public PaperStatus getPaperStatus() {
        return mPaperStatus;
    }

    /**
     * Numbers the questions 1, 2, ... in order, children one by one, and records where each
     * stands: [index] for a top-level question, [index, childIndex] for a child.
     */
    public static void generateUsedNumbersForNodes(ArrayList<BaseQuestion> questions) {
        int number = 0;
        for (int i = 0; i < questions.size(); i++) {
            BaseQuestion question = questions.get(i);
            question.setLevelPositions(new ArrayList<>(Arrays.asList(i)));
            // A complex parent gets no number; only its children do. For A, B with 2 children, and
            // C: A=1, B's children 2 and 3 with positions [1,0] and [1,1], C=4, and B keeps
            // positions [1].
            if (!question.isComplexQuestion()) {
                question.setNumber(String.valueOf(++number));
            }
            for (int j = 0; j < question.getChildren().size(); j++) {
                BaseQuestion child = question.getChildren().get(j);
                child.setLevelPositions(new ArrayList<>(Arrays.asList(i, j)));
                child.setNumber(String.valueOf(++number));
            }
        }
    }

    /**
     * Wrong questions are numbered by their place among all of the user's wrong questions:
     * "1/12", "2/12", ...
     */
    public static void generateUsedNumbersForWrongQuestion(ArrayList<BaseQuestion> questions, int wrongNum) {
        // Example: 3 loaded questions with wrongNum 12 become "1/12", "2/12", "3/12"; children get
        // no number here.
        for (int i = 0; i < questions.size(); i++) {
            BaseQuestion question = questions.get(i);
            question.setLevelPositions(new ArrayList<>(Arrays.asList(i)));
            question.setNumber((i + 1) + "/" + wrongNum);
        }
    }

    /**
     * The times are kept as strings and copied unchanged into SubmitPaperRequest by
     * SubmitQuesitonTask.
     */
    public static class PaperStatus implements Serializable {
        private String begintime;
        private String endtime;
        private String costtime;

        public String getBegintime() {
            return begintime;
        }

        public void setBegintime(String begintime) {
            this.begintime = begintime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getCosttime() {
            return costtime;
        }

        public void setCosttime(String costtime) {
            this.costtime = costtime;
        }
    }
}
