/*
 * Hosts the paper's questions in the MISTAKE_REDO show type and runs one server check per
 * question. onAnswerStateChanged enables submit only while the visible question is still in redo
 * mode and fully answered. It runs at start, on every page change, after every check, and when
 * fill-blank redo pages report changes. Submit hands the current question to CheckAnswerManager,
 * whose start, success, error and end callbacks work in turn. They disable the button, copy the
 * server's verdicts into the question's pad beans, switch the question and its children to
 * MISTAKE_ANALYSIS, show the right or wrong image, and then judge the button again.
 */
package com.lanvonix.gphone.student.mistakeredo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.mistakeredo.response.CheckAnswerResponse;
import com.lanvonix.gphone.student.mistakeredo.utils.CheckAnswerManager;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.listener.OnAnswerStateChangedListener;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.QuestionHostActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionUtil;
import com.lanvonix.gphone.student.questions.bean.PadBean;
import com.lanvonix.gphone.student.questions.fillblank.web2.FillBlankRedoWebFragment2;
import com.lanvonix.gphone.student.util.ToastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Redoing wrong questions: submit is enabled while the visible question is answered; the server
 * checks it, the result shows, and the question's page turns to its wrong-question view.
 */
public class MistakeRedoActivity extends QuestionHostActivity implements OnAnswerStateChangedListener, CheckAnswerManager.onCheckAnswerListener {
    private final CheckAnswerManager mCheckAnswerManager = CheckAnswerManager.create();
    private View mSubmit;
    private ImageView mResult;

    @Override
    protected QuestionShowType showType() {
        return QuestionShowType.MISTAKE_REDO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a paper there is nothing to check, so the listener, the views and the button are
        // left unset.
        if (mPaper == null) {
            return;
        }
        mCheckAnswerManager.setCheckAnswerListener(this);
        mResult = findViewById(R.id.iv_result);
        mSubmit = findViewById(R.id.submit);
        mSubmit.setVisibility(View.VISIBLE);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckAnswerManager.start(currentQuestion());
            }
        });
        // The result image belongs to the question just checked, so it is hidden when the user
        // swipes, and the button is judged again for the new page.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mResult.setVisibility(View.GONE);
                onAnswerStateChanged(currentQuestion());
            }
        });
        // Sets the button's first state for the page shown at start.
        onAnswerStateChanged(currentQuestion());
    }

    private BaseQuestion currentQuestion() {
        // Pager index and question index are taken to be the same: the pager shows the paper's
        // top-level questions in order.
        return mPaper.getQuestions().get(mViewPager.getCurrentItem());
    }

    @Override
    public void onPageCreated(ExerciseBaseFragment page) {
        // Only fill-blank redo pages report answer changes; for other pages the button keeps its
        // last state until a page change or a check.
        if (page instanceof FillBlankRedoWebFragment2) {
            ((FillBlankRedoWebFragment2) page).setAnswerStateChangedListener(this);
        }
    }

    @Override
    public void onAnswerStateChanged(BaseQuestion question) {
        // A complex question is answered when all its children are.
        BaseQuestion current = currentQuestion();
        int answered = QuestionUtil.calculateCompleteCount(new ArrayList<>(Collections.singletonList(current)));
        // A checked question has switched to MISTAKE_ANALYSIS, so it cannot be sent again.
        // Otherwise every answerable item must be answered: a complex question with 3 answerable
        // children, 2 of them answered, stays disabled.
        mSubmit.setEnabled(current.getShowType() == QuestionShowType.MISTAKE_REDO
                && answered == QuestionUtil.answerable(Collections.singletonList(current)).size());
    }

    @Override
    public void onCheckAnswerStart() {
        // Blocks a second submit while the check is running; onCheckAnswerEnd judges the button
        // again afterwards.
        mSubmit.setEnabled(false);
    }

    @Override
    public void onCheckAnswerSuccess(BaseQuestion question, CheckAnswerResponse bean) {
        boolean isCorrect = true;
        // Builds the same answerable list the request was made from, so response item i matches
        // question i here; data must hold at least as many items, in that order.
        List<BaseQuestion> checked = QuestionUtil.answerable(Collections.singletonList(question));
        for (int i = 0; i < checked.size(); i++) {
            PadBean pad = checked.get(i).getBean().getQuestions().getPad();
            pad.setStatus(bean.data.get(i).status);
            pad.setObjectiveScore(bean.data.get(i).objectiveScore);
            pad.setAnalysis(bean.data.get(i).analysis);
            checked.get(i).setShowType(QuestionShowType.MISTAKE_ANALYSIS);
            checked.get(i).setMisTakeRedo(true);
            // The result is right only if every checked item has status 0; one wrong child makes
            // the whole question wrong.
            isCorrect &= pad.getStatus() == 0;
        }
        // The parent is switched too, so its page becomes the wrong-question view and the submit
        // button stays disabled on it.
        question.setShowType(QuestionShowType.MISTAKE_ANALYSIS);
        question.setMisTakeRedo(true);
        mResult.setImageResource(isCorrect ? R.drawable.answer_right : R.drawable.answer_wrong);
        mResult.setVisibility(View.VISIBLE);
        // Pages must be rebuilt for the new show types to take effect, because getFragment chooses
        // the page by show type.
        refreshPages();
    }

    @Override
    public void onCheckAnswerError(String message) {
        ToastManager.showMsg(message);
    }

    @Override
    public void onCheckAnswerEnd() {
        // Runs after both success and error. After success the type is MISTAKE_ANALYSIS, so the
        // button stays off; after an error it comes back on if the question is still fully
        // answered.
        onAnswerStateChanged(currentQuestion());
    }
}
