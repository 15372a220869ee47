/*
 * Declares the two calls every top part must implement; the complex page gets its top part from
 * getTopFragment and places it above the children.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base;

import android.support.v4.app.Fragment;

/**
 * The top part of a complex question's page, above the pager of its children.
 */
public abstract class TopBaseFragment extends Fragment {
    public abstract void setVisibleToUser(boolean isVisibleToUser, boolean causedByAnswerCard);

    public abstract void listenStop(boolean play);
}
