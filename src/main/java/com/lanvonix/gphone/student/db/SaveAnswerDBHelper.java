/*
 * Stores data in one SQLite table, keyed by a composite id built by makeId. Every access goes
 * through static methods that open the single helper lazily on the application context, so
 * LanvonixApplication must have been created first. saveAnswer writes both columns and update
 * writes only the time; the getters return null or 0 when there is no row.
 */
package com.lanvonix.gphone.student.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvonix.gphone.student.LanvonixApplication;
import com.lanvonix.gphone.student.questions.answerframe.bean.BaseQuestion;
import com.lanvonix.gphone.student.questions.bean.PaperTestBean;

/**
 * The user's answers (a JSON array of strings) and the time spent on each question, kept by the
 * question's place in its paper.
 */
public class SaveAnswerDBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "answer";
    /**
     * Created on the first db() call; the synchronized method keeps two threads from creating two
     * helpers.
     */
    private static SaveAnswerDBHelper sHelper;

    private SaveAnswerDBHelper(Context context) {
        super(context, "answer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key allows one row per composite id, so a later save overwrites the earlier
        // one.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, answer TEXT, costtime INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static synchronized SQLiteDatabase db() {
        if (sHelper == null) {
            sHelper = new SaveAnswerDBHelper(LanvonixApplication.getContext());
        }
        return sHelper.getWritableDatabase();
    }

    public static String makeId(String id, String pid, String qid) {
        // For example, p1, s2 and q3 give "p1_s2_q3"; the parts are joined without escaping.
        return id + "_" + pid + "_" + qid;
    }

    public static String makeId(BaseQuestion question) {
        PaperTestBean bean = question.getBean();
        return makeId(bean.getId(), bean.getPid(), bean.getQid());
    }

    public static void saveAnswer(String id, String answerJson, String costTime) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("answer", answerJson);
        values.put("costtime", parseTime(costTime));
        // CONFLICT_REPLACE removes the old row and inserts the new one, so both the answer and the
        // time are replaced.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void update(String id, String costTime) {
        ContentValues values = new ContentValues();
        values.put("costtime", parseTime(costTime));
        // update returns the number of rows changed; 0 means there is no row yet, so one is
        // inserted with only the id and the time, leaving answer null.
        if (db().update(TABLE, values, "id = ?", new String[]{id}) == 0) {
            values.put("id", id);
            db().insert(TABLE, null, values);
        }
    }

    public static String getAnswerJson(String id) {
        Cursor cursor = db().query(TABLE, new String[]{"answer"}, "id = ?", new String[]{id}, null, null, null);
        try {
            // Null when there is no row, and also when the row's answer is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static long getCosttime(String id) {
        Cursor cursor = db().query(TABLE, new String[]{"costtime"}, "id = ?", new String[]{id}, null, null, null);
        try {
            // 0 when there is no row.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static long parseTime(String time) {
        try {
            // Null or non-numeric text gives 0; for example, "45" gives 45 and "12s" gives 0.
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
