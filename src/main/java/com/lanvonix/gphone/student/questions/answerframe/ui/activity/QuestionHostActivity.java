/*
 * Loads a paper by the key in the "extra_Paper" extra and stamps each question and direct child
 * with the subclass's show type. It then pages through the top-level questions with a
 * QuestionPagerAdapter. Resume and pause are forwarded to the adapter, so the page in view learns
 * it was shown or hidden. The answer card is added over the pager as a fragment and removed by a
 * card selection or by Back, and the visible page is told both times. Subclasses read mPaper after
 * super.onCreate and must check it for null.
 */
package com.lanvonix.gphone.student.questions.answerframe.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.base.LanvonixBaseActivity;
import com.lanvonix.gphone.student.common.Bean.SoftKeyboardBean;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.listener.OnAnswerCardItemSelectListener;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview.AnswerCardFragment;
import com.lanvonix.gphone.student.questions.answerframe.ui.adapter.QuestionPagerAdapter;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.ExerciseBaseFragment;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.util.DataFetcher;
import com.lanvonix.gphone.student.util.KeyboardObserver;

import de.greenrobot.event.EventBus;

/**
 * Shows a paper (DataFetcher, "extra_Paper") one top-level question a page, each page made by the
 * question for its show type. The visible page is told when it turns visible or hidden and when
 * the answer card covers it.
 */
public abstract class QuestionHostActivity extends LanvonixBaseActivity implements OnAnswerCardItemSelectListener {
    /**
     * Set in onCreate; null when the extra names no paper the DataFetcher knows.
     */
    protected Paper mPaper;
    protected ViewPager mViewPager;
    private View mBottomBar;
    private View mAnswerCardButton;
    private KeyboardObserver mKeyboardObserver;
    private QuestionPagerAdapter mAdapter;
    /**
     * Non-null only while the card is on screen; hideAnswerCard uses that to tell whether there is
     * anything to close.
     */
    private AnswerCardFragment mAnswerCardFragment;

    protected abstract QuestionShowType showType();

    /**
     * Lets a host hand itself to a page just made, a question's or a child's.
     */
    public void onPageCreated(ExerciseBaseFragment page) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPaper = DataFetcher.getInstance().getPaper(getIntent().getStringExtra("extra_Paper"));
        // Finishing before setContentView leaves every view field and mAdapter null, which is why
        // onResume and onPause check mAdapter.
        if (mPaper == null) {
            finish();
            return;
        }
        // Show types are set before the adapter exists, because getItem asks each question for a
        // page of its current type. Only the first two levels are stamped.
        for (BaseQuestion question : mPaper.getQuestions()) {
            question.setShowType(showType());
            for (BaseQuestion child : question.getChildren()) {
                child.setShowType(showType());
            }
        }
        Paper.generateUsedNumbersForNodes(mPaper.getQuestions());
        setContentView(R.layout.activity_question);
        mKeyboardObserver = new KeyboardObserver(this);
        mBottomBar = findViewById(R.id.bottom_bar);
        mAnswerCardButton = findViewById(R.id.answercardview);
        mAnswerCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswerCard();
            }
        });
        mViewPager = findViewById(R.id.view_pager);
        // The override passes each top-level page to this activity's hook. Child pages of complex
        // questions reach the same hook through ComplexExerciseBaseFragment.
        mAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), mPaper.getQuestions()) {
            @Override
            protected void onPageCreated(ExerciseBaseFragment page) {
                QuestionHostActivity.this.onPageCreated(page);
            }
        };
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // The second argument true marks the change as coming from the lifecycle rather than
            // from paging.
            mAdapter.setShown(true, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.setShown(false, true);
        }
    }

    protected ExerciseBaseFragment getVisiblePage() {
        // Null until the adapter's first finishUpdate settles a primary page, so callers here
        // check the result.
        return mAdapter.getVisiblePage();
    }

    /**
     * Makes each page again, for questions whose show type changed.
     */
    protected void refreshPages() {
        // getItemPosition always returns POSITION_NONE, so every page is discarded and built again
        // through getItem.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 0 shows the bottom bar, anything else hides it (the page's keyboard is up).
     */
    public void setBottomHidden(int visible) {
        // Hiding uses GONE, which also frees the bar's layout space.
        mBottomBar.setVisibility(visible == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 0: the visible page has loaded and the bar's buttons work; 1: it is still loading.
     */
    public void setBottomStatus(int status) {
        // Any non-zero status, not only 1, disables the answer card button.
        mAnswerCardButton.setEnabled(status == 0);
    }

    public void addKeyboardVisibleChangeListener(KeyboardObserver.KeyBoardVisibleChangeListener listener) {
        mKeyboardObserver.addListener(listener);
    }

    public void removeKeyBoardVisibleChangeListener(KeyboardObserver.KeyBoardVisibleChangeListener listener) {
        mKeyboardObserver.removeListener(listener);
    }

    protected void showAnswerCard() {
        EventBus.getDefault().post(new SoftKeyboardBean());
        mAnswerCardFragment = new AnswerCardFragment();
        mAnswerCardFragment.setData(mPaper, mPaper.getName());
        mAnswerCardFragment.setOnCardItemSelectListener(this);
        // commitNow adds the card synchronously, so it is in place before the visible page is told
        // it is covered.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_answercard, mAnswerCardFragment).commitNow();
        if (getVisiblePage() != null) {
            getVisiblePage().onAnswerCardVisibleToUser(true);
        }
    }

    /**
     * Returns whether a card was open, which lets onBackPressed close the card instead of leaving
     * the activity.
     */
    private boolean hideAnswerCard() {
        if (mAnswerCardFragment == null) {
            return false;
        }
        // Removed synchronously, so the page is told it is uncovered only after the card is gone.
        getSupportFragmentManager().beginTransaction().remove(mAnswerCardFragment).commitNow();
        mAnswerCardFragment = null;
        if (getVisiblePage() != null) {
            getVisiblePage().onAnswerCardVisibleToUser(false);
        }
        return true;
    }

    @Override
    public void onItemSelect(BaseQuestion item) {
        hideAnswerCard();
        // The question's first level position is used as the pager index. For a child chosen on
        // the card, only this outer pager moves; the complex page's own child pager is not touched
        // here.
        mViewPager.setCurrentItem(item.getLevelPositions().get(0));
    }

    @Override
    public void onBackPressed() {
        if (!hideAnswerCard()) {
            super.onBackPressed();
        }
    }
}
