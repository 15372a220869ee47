/*
 * Process-wide map from key to Paper behind one shared instance; both methods are synchronized, so
 * puts and gets on different threads do not interleave. An unknown key gets null, a put under an
 * existing key replaces the earlier paper, and nothing here removes entries.
 */
package com.lanvonix.gphone.student.util;

import com.lanvonix.gphone.student.questions.answerframe.bean.Paper;

import java.util.HashMap;
import java.util.Map;

/**
 * Papers handed from the screen that loaded them to the screen that shows them, by key.
 */
public class DataFetcher {
    private static final DataFetcher INSTANCE = new DataFetcher();
    private final Map<String, Paper> mPapers = new HashMap<>();

    public static DataFetcher getInstance() {
        return INSTANCE;
    }

    public synchronized void putPaper(String key, Paper paper) {
        mPapers.put(key, paper);
    }

    public synchronized Paper getPaper(String key) {
        return mPapers.get(key);
    }
}
