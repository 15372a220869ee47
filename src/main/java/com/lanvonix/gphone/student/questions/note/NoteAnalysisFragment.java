/*
 * Analysis page for a note question, giving the web page its blank count and current fills; both
 * getters cast mQuestion to NoteQuestion, so it must hold one.
 */
package com.lanvonix.gphone.student.questions.note;

import com.lanvonix.gphone.student.questions.fillblank.web2.FillBlankAnalysisWebFragment2;

import java.util.List;

/**
 * The page of an oral question's note, shown with its analysis.
 */
public class NoteAnalysisFragment extends FillBlankAnalysisWebFragment2 {
    public int getCount() {
        return ((NoteQuestion) mQuestion).getCount();
    }

    /**
     * What the blanks hold now.
     */
    public List<String> getFill() {
        return ((NoteQuestion) mQuestion).getStringAnswers();
    }
}
