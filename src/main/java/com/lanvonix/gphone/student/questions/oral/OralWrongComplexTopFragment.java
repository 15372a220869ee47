package com.lanvonix.gphone.student.questions.oral;

/**
 * The top part of an oral wrong question's page: the question and its audio.
 */
public class OralWrongComplexTopFragment extends OralComplexTopFragment {
}
