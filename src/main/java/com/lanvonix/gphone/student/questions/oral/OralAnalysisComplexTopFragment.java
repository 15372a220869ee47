package com.lanvonix.gphone.student.questions.oral;

/**
 * The top part of an oral question's analysis page: the question and its audio.
 */
public class OralAnalysisComplexTopFragment extends OralComplexTopFragment {
}
