/*
 * Top part of oral question pages, with subclasses for the analysis, wrong and redo pages. setData
 * must be called before the view is created, since onCreateView reads the question text from it.
 * At most one MediaPlayer lives in mPlayer: listenStop releases the current one, then optionally
 * builds a new one that starts once prepared, and keeps the button label in step. Hiding the part,
 * destroying its view, completion and errors all route back to listenStop(false).
 */
package com.lanvonix.gphone.student.questions.oral;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvonix.gphone.student.R;
import com.lanvonix.gphone.student.questions.answerframe.ui.fragment.base.TopBaseFragment;

import java.io.IOException;

/**
 * The top part of an oral question's page: the question, and a button that plays its audio
 * (url) or stops it. The audio stops when the part is hidden.
 */
public class OralComplexTopFragment extends TopBaseFragment {
    private OralComplexQuestion mData;
    /**
     * Null whenever nothing is playing; the click handler uses that to choose between play and
     * stop.
     */
    private MediaPlayer mPlayer;
    private Button mPlay;

    public void setData(OralComplexQuestion data) {
        mData = data;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oral_top, container, false);
        ((TextView) view.findViewById(R.id.tv_content)).setText(mData.getBean().getQuestions().getContent());
        mPlay = view.findViewById(R.id.btn_play);
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: plays when no player exists, and stops otherwise.
                listenStop(mPlayer == null);
            }
        });
        return view;
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser, boolean causedByAnswerCard) {
        if (!isVisibleToUser) {
            listenStop(false);
        }
    }

    /**
     * true plays the audio from its start, false stops it.
     */
    @Override
    public void listenStop(boolean play) {
        // Releasing first means a second play starts over from the beginning rather than
        // overlapping two players.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (play) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Also called after an error.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listenStop(false);
                }
            });
            try {
                mPlayer.setDataSource(mData.url);
                // Preparation runs in the background and start waits for onPrepared, so the button
                // already reads Stop while the audio is still loading.
                mPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // A bad source releases the new player and resets the label; the return keeps the
                // label from being set back to Stop.
                listenStop(false);
                return;
            }
        }
        // mPlay is null before onCreateView and after onDestroyView, and listenStop can still be
        // called then.
        if (mPlay != null) {
            mPlay.setText(play ? "Stop" : "Play");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listenStop(false);
        // Cleared after stopping, so label updates from later listenStop calls are skipped once
        // the view is gone.
        mPlay = null;
    }
}
