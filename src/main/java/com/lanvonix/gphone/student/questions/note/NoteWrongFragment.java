/*
 * Wrong-question page for a note question, giving the web page its blank count and current fills;
 * both getters cast mQuestion to NoteQuestion, so it must hold one.
 */
package com.lanvonix.gphone.student.questions.note;

import com.lanvonix.gphone.student.questions.fillblank.web2.FillBlankWrongWebFragment2;

import java.util.List;

/**
 * The page of an oral question's note, shown as a wrong question.
 */
public class NoteWrongFragment extends FillBlankWrongWebFragment2 {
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
