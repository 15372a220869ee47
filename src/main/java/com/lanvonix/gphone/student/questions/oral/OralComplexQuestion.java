/*
 * Question model for an oral compound question. It copies a url from the paper bean's question and
 * chooses which fragment class shows the question in each mode: answer, analysis, wrong-question
 * review and redo. No answer state is kept on the object itself.
 */
package com.lanvonix.gphone.student.questions.oral;

import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;

import java.util.ArrayList;

// description : 此类的作用：复合题
public class OralComplexQuestion extends BaseQuestion {
    public String url;

    public OralComplexQuestion(PaperTestBean bean, QuestionShowType type,String submitStatus) {
        super(bean, type,submitStatus);
        // Requires bean.getQuestions() to be non-null; the url is read once, at construction.
        url = bean.getQuestions().getUrl();
    }


    @Override
    public ExerciseBaseFragment answerFragment() {
        return new OralAnswerComplexFragment();
    }

    @Override
    public ExerciseBaseFragment analysisFragment() {
        return new OralAnalysisComplexFragment();
    }

    @Override
    public ExerciseBaseFragment wrongFragment() {
        return new OralWrongComplexFragment();
    }

    @Override
    public ExerciseBaseFragment redoFragment() {
        return new OralRedoFragment();
    }

    /**
     * getAnswer gives null, getStatus gives 0, and saveAnswer below discards its arguments.
     */
    @Override
    public Object getAnswer() {
        return null;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void saveAnswer(ArrayList<String> answer,String time) {

    }

}
