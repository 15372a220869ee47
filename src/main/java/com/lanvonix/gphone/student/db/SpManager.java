/*
 * Keeps two integers per paper in the private "paper" preferences file, each under a prefix plus
 * the paper id; writes use apply, so they return before the data reaches disk.
 */
package com.lanvonix.gphone.student.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvonix.gphone.student.LanvonixApplication;

/**
 * Per paper: the seconds spent on it and how many of its questions are complete.
 */
public class SpManager {
    private static SharedPreferences sp() {
        return LanvonixApplication.getContext().getSharedPreferences("paper", Context.MODE_PRIVATE);
    }

    public static int getTotalTime(String paperId) {
        // Returns -1 when nothing has been saved, which is distinct from 0 seconds spent.
        return sp().getInt("total_time_" + paperId, -1);
    }

    public static void setTotalTime(String paperId, int seconds) {
        sp().edit().putInt("total_time_" + paperId, seconds).apply();
    }

    public static void setCompleteQuestionCount(String paperId, int count) {
        sp().edit().putInt("complete_count_" + paperId, count).apply();
    }
}
