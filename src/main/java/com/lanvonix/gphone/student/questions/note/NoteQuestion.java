/*
 * Fill-blank question used as the note of an oral question. It keeps the parent's answer storage,
 * saving and status, and switches every display mode to the note pages, which read the blank count
 * and fills back from it.
 */
package com.lanvonix.gphone.student.questions.note;

import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;
import com.lanvonix.gphone.student.questions.fillblank.FillBlankQuestion;

/**
 * The note of an oral question, its first child: blanks the user fills in while listening.
 */
public class NoteQuestion extends FillBlankQuestion {
    public NoteQuestion(PaperTestBean bean, QuestionShowType type, String submitStatus, PaperTestBean complexBean) {
        super(bean, type, submitStatus, complexBean);
    }

    @Override
    public ExerciseBaseFragment answerFragment() {
        return new NoteFragment();
    }

    @Override
    public ExerciseBaseFragment analysisFragment() {
        return new NoteAnalysisFragment();
    }

    @Override
    public ExerciseBaseFragment wrongFragment() {
        return new NoteWrongFragment();
    }

    @Override
    public ExerciseBaseFragment redoFragment() {
        return new NoteRedoFragment();
    }

    /**
     * How many blanks the note has: one per correct answer.
     */
    public int getCount() {
        // The count follows the correct answer, not the saved answers, so a note with three
        // correct answers shows three blanks even when nothing has been saved yet.
        return getBean().getQuestions().getAnswer().size();
    }
}
