/*
 * After the normal start-up, closes SaveAnswerDBHelper's static sHelper by reflection if it is
 * set, then sets the field to null.
 */
package com.lanvonix.gphone.student;

import com.lanvonix.gphone.student.db.SaveAnswerDBHelper;

import java.lang.reflect.Field;

/**
 * The application as Robolectric makes it anew for each test: it also lets go of the answer
 * database that the last test's application opened, so that no test sees another's answers.
 */
public class TestLanvonixApplication extends LanvonixApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field helper = SaveAnswerDBHelper.class.getDeclaredField("sHelper");
            helper.setAccessible(true);
            if (helper.get(null) != null) {
                ((SaveAnswerDBHelper) helper.get(null)).close();
            }
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed sHelper field fails the test here instead of letting answers
            // leak between tests unnoticed.
            throw new AssertionError(e);
        }
    }
}
