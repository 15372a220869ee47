/*
 * A question node built around its PaperTestBean: subclasses supply one page per way of showing
 * it, and getFragment chooses among them by the current show type. Children make it a complex
 * question, and Paper fills in its number and level positions later. The show type, answered flag
 * and redo flag change while the user works. The redo screen changes them to turn a question into
 * its wrong-question view.
 */
package com.lanvonix.gphone.student.questions.answerframe.bean;

import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A question of a paper, made from its bean. Each kind makes its own page for each way of showing
 * it; getFragment picks the one for the current show type.
 */
public abstract class BaseQuestion implements Serializable {
    private PaperTestBean mBean;
    /**
     * Changed through setShowType; getFragment reads it on every call, so after a change the next
     * call gives a different page.
     */
    private QuestionShowType mShowType;
    private String mSubmitStatus;
    /**
     * Final and filled in place by Paper.createQuestion; isComplexQuestion turns true once any
     * child is added.
     */
    private final ArrayList<BaseQuestion> mChildren = new ArrayList<>();
    /**
     * [index] for a top-level question and [index, childIndex] for a child, as Paper sets them;
     * empty until numbered.
     */
    private ArrayList<Integer> mLevelPositions = new ArrayList<>();
    private String mNumber = "";
    private boolean mHasAnswered;
    private boolean mMisTakeRedo;

    public BaseQuestion(PaperTestBean bean, QuestionShowType type, String submitStatus) {
        mBean = bean;
        mShowType = type;
        mSubmitStatus = submitStatus;
    }

    public abstract ExerciseBaseFragment answerFragment();

    public abstract ExerciseBaseFragment analysisFragment();

    public abstract ExerciseBaseFragment wrongFragment();

    public abstract ExerciseBaseFragment redoFragment();

    public abstract Object getAnswer();

    /**
     * 0 when the user's answer is right, 1 when it is wrong.
     */
    public abstract int getStatus();

    public abstract void saveAnswer(ArrayList<String> answer, String time);

    public ExerciseBaseFragment getFragment() {
        switch (mShowType) {
            case ANALYSIS:
                return analysisFragment();
            case MISTAKE_ANALYSIS:
                return wrongFragment();
            case MISTAKE_REDO:
                return redoFragment();
            // Every other show type falls back to the answering page.
            default:
                return answerFragment();
        }
    }

    public PaperTestBean getBean() {
        return mBean;
    }

    public String getQid() {
        return mBean.getQid();
    }

    public String getTemplate() {
        return mBean.getQuestions().getTemplate();
    }

    public ArrayList<BaseQuestion> getChildren() {
        return mChildren;
    }

    public boolean isComplexQuestion() {
        return !mChildren.isEmpty();
    }

    public ArrayList<Integer> getLevelPositions() {
        return mLevelPositions;
    }

    public void setLevelPositions(ArrayList<Integer> levelPositions) {
        mLevelPositions = levelPositions;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public boolean getHasAnswered() {
        return mHasAnswered;
    }

    public void setHasAnswered(boolean hasAnswered) {
        mHasAnswered = hasAnswered;
    }

    public QuestionShowType getShowType() {
        return mShowType;
    }

    public void setShowType(QuestionShowType showType) {
        mShowType = showType;
    }

    public boolean isMisTakeRedo() {
        return mMisTakeRedo;
    }

    public void setMisTakeRedo(boolean misTakeRedo) {
        mMisTakeRedo = misTakeRedo;
    }
}
