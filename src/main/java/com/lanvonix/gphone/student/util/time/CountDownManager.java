/*
 * Builder-style setup: getManager returns a fresh manager, the setters chain, and start launches
 * an Android CountDownTimer that ticks every second. Progress is reported as time elapsed, the
 * total minus the time left. The listener must be set before start, since both callbacks call it.
 */
package com.lanvonix.gphone.student.util.time;

import android.os.CountDownTimer;

/**
 * Counts down a time on the main thread: tells the listener the time gone each second, then the
 * end.
 */
public class CountDownManager {
    private long mTotalTime;
    private ScheduleListener mListener;

    public static CountDownManager getManager() {
        return new CountDownManager();
    }

    public CountDownManager setTotalTime(long totalTime) {
        mTotalTime = totalTime;
        return this;
    }

    public CountDownManager setScheduleListener(ScheduleListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        new CountDownTimer(mTotalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: a 60000 ms total with 45000 ms left reports 15000; the first tick comes
                // right at start and reports about 0.
                mListener.onProgress(mTotalTime - millisUntilFinished);
            }

            @Override
            public void onFinish() {
                mListener.onFinish();
            }
        }.start();
    }

    public interface ScheduleListener {
        void onProgress(long progress);

        void onFinish();
    }
}
