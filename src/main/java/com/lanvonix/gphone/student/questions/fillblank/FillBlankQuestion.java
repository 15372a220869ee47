/*
 * Base for questions answered as a list of strings. The constructor loads the answers, from the
 * question data or else from the local answer store keyed by this question, and marks the question
 * answered when every string is non-empty. saveAnswer replaces the list in place and writes it
 * back to the store as a JSON array, and getStatus compares it with the correct answer. Each
 * display mode maps to a web fragment, which subclasses may swap for their own.
 */
package com.lanvonix.gphone.student.questions.fillblank;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvonix.gphone.student.db.SaveAnswerDBHelper;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;
import com.lanvonix.gphone.student.questions.fillblank.web2.FillBlankAnalysisWebFragment2;
import com.lanvonix.gphone.student.questions.fillblank.web2.FillBlankRedoWebFragment2;
import com.lanvonix.gphone.student.questions.fillblank.web2.FillBlankWebFragment2;
import com.lanvonix.gphone.student.questions.fillblank.web2.FillBlankWrongWebFragment2;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A question whose page the bundled web pages render: the user's answers are strings, one per
 * blank, taken from the bean or else from the answer stored for it. A child of a complex question
 * keeps its parent's bean as complex bean.
 */
public class FillBlankQuestion extends BaseQuestion {
    private final PaperTestBean mComplexBean;
    /**
     * One list object for the question's whole life: getStringAnswers and getAnswer hand it out
     * and saveAnswer edits it in place, so whoever holds it sees later saves.
     */
    private final List<String> mStringAnswers = new ArrayList<>();

    public FillBlankQuestion(PaperTestBean bean, QuestionShowType type, String submitStatus) {
        this(bean, type, submitStatus, null);
    }

    public FillBlankQuestion(PaperTestBean bean, QuestionShowType type, String submitStatus, PaperTestBean complexBean) {
        super(bean, type, submitStatus);
        mComplexBean = complexBean;
        mStringAnswers.addAll(bean.getQuestions().getJsonAnswer());
        // The store is read only when the question data has no answers, so answers in the data win
        // over a locally saved draft.
        if (mStringAnswers.isEmpty()) {
            String stored = SaveAnswerDBHelper.getAnswerJson(SaveAnswerDBHelper.makeId(this));
            if (!TextUtils.isEmpty(stored)) {
                mStringAnswers.addAll(Arrays.asList(new Gson().fromJson(stored, String[].class)));
            }
        }
        setHasAnswered(isFilled(mStringAnswers));
    }

    @Override
    public ExerciseBaseFragment answerFragment() {
        return new FillBlankWebFragment2();
    }

    @Override
    public ExerciseBaseFragment analysisFragment() {
        return new FillBlankAnalysisWebFragment2();
    }

    @Override
    public ExerciseBaseFragment wrongFragment() {
        return new FillBlankWrongWebFragment2();
    }

    @Override
    public ExerciseBaseFragment redoFragment() {
        return new FillBlankRedoWebFragment2();
    }

    public PaperTestBean getComplexBean() {
        return mComplexBean;
    }

    public List<String> getStringAnswers() {
        return mStringAnswers;
    }

    @Override
    public Object getAnswer() {
        return mStringAnswers;
    }

    @Override
    public int getStatus() {
        // Returns 0 only when both lists match element by element in order, else 1; answers
        // ["a","b"] against a correct ["a","B"] give 1.
        return mStringAnswers.equals(getBean().getQuestions().getAnswer()) ? 0 : 1;
    }

    /**
     * Keeps the answers and stores them with the time spent.
     */
    @Override
    public void saveAnswer(ArrayList<String> answer, String time) {
        // The page may pass back the very list getStringAnswers returned. Clearing that list would
        // empty the source before the copy, so the same-object case skips the copy.
        if (answer != mStringAnswers) {
            mStringAnswers.clear();
            mStringAnswers.addAll(answer);
        }
        setHasAnswered(isFilled(answer));
        // Serialised with JSONArray into the form the constructor reads back with Gson as a String
        // array.
        SaveAnswerDBHelper.saveAnswer(SaveAnswerDBHelper.makeId(this), new JSONArray(answer).toString(), time);
    }

    /**
     * True only when there is at least one answer and none is null or empty: ["a",""] and [] both
     * give false, and ["a","b"] gives true.
     */
    private static boolean isFilled(List<String> answer) {
        for (String s : answer) {
            if (TextUtils.isEmpty(s)) {
                return false;
            }
        }
        return !answer.isEmpty();
    }
}
