/*
 * The host stamps one of these on each question and child before any page is made.
 */
package com.lanvonix.gphone.student.questions.answerframe.util;

/**
 * How a question is shown: answered, analysed, as a wrong question, or redone.
 */
public enum QuestionShowType {
    ANSWER, ANALYSIS, MISTAKE_ANALYSIS, MISTAKE_REDO
}
