/*
 * Chains two server calls before any question screen can open. The exercise paper is fetched
 * first, and only when it arrives is the wrong-question request started, so showButtons runs with
 * both papers and the wrong qids already set. Each button stores a fresh copy of one paper in
 * DataFetcher under a new key and starts a web or native screen with that key. A failed call or a
 * non-zero status only puts its text in the status line, and then no buttons appear.
 */
package com.lanvonix.gphone.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.exueeliannetwork.RequestBase;
import com.google.gson.Gson;
import com.lanvonix.gphone.student.base.EXueELianBaseCallback;
import com.lanvonix.gphone.student.base.LanvonixBaseActivity;
import com.lanvonix.gphone.student.exercise.request.GenQuesRequest;
import com.lanvonix.gphone.student.homework.response.PaperResponse;
import com.lanvonix.gphone.student.mistakeredo.MistakeRedoActivity;
import com.lanvonix.gphone.student.mistakeredo.request.WrongQByQidsRequest;
import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.AnalysisQuestionActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.AnswerQuestionActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.MistakeAnalysisActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview.AnalysisWebActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview.AnswerWebActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview.ExerciseWebActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview.MistakeRedoWebActivity;
import com.lanvonix.gphone.student.questions.answerframe.ui.activity.webview.MistakeWebActivity;
import com.lanvonix.gphone.student.questions.answerframe.util.QuestionShowType;
import com.lanvonix.gphone.student.questions.bean.PaperBean;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;
import com.lanvonix.gphone.student.util.DataFetcher;
import com.lanvonix.gphone.student.util.LoginInfo;

import java.util.ArrayList;

/**
 * The start: signs the user in, gets an exercise paper and the wrong questions from the server,
 * and opens each question screen from a button.
 */
public class MainActivity extends LanvonixBaseActivity {
    /**
     * Used by put to deep-copy a paper through JSON.
     */
    private static final Gson GSON = new Gson();
    private TextView mStatus;
    private LinearLayout mButtons;
    /**
     * Kept as a field because the Exercise screen is handed this same request object, with the
     * count it was sent with.
     */
    private GenQuesRequest mGenQuesRequest;
    private PaperBean mExercise;
    private PaperBean mWrong;
    /**
     * Qids of the wrong questions, in the order the server listed them; the mistake screens get
     * this list together with its size.
     */
    private final ArrayList<String> mWrongQids = new ArrayList<>();
    /**
     * Only ever grows, so the keys made by put never repeat in this screen, even for the same
     * paper.
     */
    private int mLaunches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign-in stand-in signs in a first-stage student.
        LoginInfo.login("1");
        mButtons = new LinearLayout(this);
        mButtons.setOrientation(LinearLayout.VERTICAL);
        mStatus = new TextView(this);
        mStatus.setText("Loading…");
        mButtons.addView(mStatus);
        setContentView(mButtons);

        mGenQuesRequest = new GenQuesRequest();
        // The field is serialised by RequestBase, so it is sent as the count parameter.
        mGenQuesRequest.count = 10;
        mGenQuesRequest.startRequest(PaperResponse.class, new PaperCallback() {
            @Override
            void onPaper(PaperBean paper) {
                mExercise = paper;
                // Started only inside the first success, so the two requests never run at once and
                // mWrong is always set after mExercise.
                WrongQByQidsRequest wrong = new WrongQByQidsRequest();
                wrong.startRequest(PaperResponse.class, new PaperCallback() {
                    @Override
                    void onPaper(PaperBean paper) {
                        mWrong = paper;
                        for (PaperTestBean bean : paper.getPaperTest()) {
                            mWrongQids.add(bean.getQid());
                        }
                        // The buttons are added only here, after both papers have arrived, so
                        // their handlers never see a null paper.
                        showButtons();
                    }
                });
            }
        });
    }

    /**
     * Shared status handling for both requests; a subclass only says what to do with the paper.
     */
    private abstract class PaperCallback extends EXueELianBaseCallback<PaperResponse> {
        abstract void onPaper(PaperBean paper);

        @Override
        protected void onResponse(RequestBase request, PaperResponse response) {
            if (response.getStatus().getCode() == 0) {
                // Only the first paper of the data list is used; any status code other than 0
                // stops the chain at this step.
                onPaper(response.getData().get(0));
            } else {
                mStatus.setText(response.getStatus().getDesc());
            }
        }

        @Override
        public void onFail(RequestBase request, Error error) {
            mStatus.setText(error.getMessage());
        }
    }

    /**
     * Each screen gets its own copy of the paper, made for its show type, under a key of its own.
     */
    private String put(PaperBean bean, QuestionShowType type) {
        // For example, a paper with id p9 gets p9_1 on the first launch and p9_2 on the second.
        String key = bean.getId() + "_" + (++mLaunches);
        // The JSON round trip builds a new PaperBean tree, so answers one screen writes into its
        // Paper do not appear in another screen's copy of the same paper.
        DataFetcher.getInstance().putPaper(key, new Paper(GSON.fromJson(GSON.toJson(bean), PaperBean.class), type));
        return key;
    }

    private void startHost(Class<?> host, PaperBean bean, QuestionShowType type) {
        // The extra carries only the key; the host screen has to look the paper up in DataFetcher
        // itself.
        startActivity(new Intent(this, host).putExtra("extra_Paper", put(bean, type)));
    }

    private void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        mButtons.addView(button);
    }

    private void showButtons() {
        mStatus.setText(mExercise.getName());
        // Each click calls put again, so reopening a screen starts from the unchanged paper under
        // a new key.
        addButton("Homework", v -> AnswerWebActivity.launch(this, put(mExercise, QuestionShowType.ANSWER), "mainActivity_fromtype_homework"));
        addButton("Exercise", v -> ExerciseWebActivity.launch(this, put(mExercise, QuestionShowType.ANSWER), "mainActivity_fromtype_exxercise", mGenQuesRequest));
        addButton("Analysis", v -> AnalysisWebActivity.invoke(this, put(mExercise, QuestionShowType.ANALYSIS)));
        // The stage id comes from the login made in onCreate; the empty string and the 0 are
        // passed as they stand.
        addButton("Wrong questions", v -> MistakeWebActivity.LaunchActivity(this, put(mWrong, QuestionShowType.MISTAKE_ANALYSIS),
                mExercise.getName(), "", LoginInfo.getStageid(), mWrongQids.size(), 0, mWrongQids));
        addButton("Redo wrong questions", v -> MistakeRedoWebActivity.LaunchActivity(this, put(mWrong, QuestionShowType.MISTAKE_REDO),
                mExercise.getName(), "", LoginInfo.getStageid(), mWrongQids.size(), mWrongQids));
        addButton("Answer (native)", v -> startHost(AnswerQuestionActivity.class, mExercise, QuestionShowType.ANSWER));
        addButton("Analysis (native)", v -> startHost(AnalysisQuestionActivity.class, mExercise, QuestionShowType.ANALYSIS));
        addButton("Wrong questions (native)", v -> startHost(MistakeAnalysisActivity.class, mWrong, QuestionShowType.MISTAKE_ANALYSIS));
        addButton("Redo (native)", v -> startHost(MistakeRedoActivity.class, mWrong, QuestionShowType.MISTAKE_REDO));
    }
}
