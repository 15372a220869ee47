/*
 * Checks that getAnswerString writes every combination of blank answers into the given builder,
 * with blanks that share a key chosen together.
 */
package com.lanvonix.gphone.student.questions.fillblank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GroupFillUtilsTest {
    @Test
    public void aSharedKeyTakesOneChoiceForAllItsBlanks() {
        StringBuilder out = new StringBuilder();
        new GroupFillUtils().getAnswerString(out, Arrays.asList(
                "{\"key\":\"0,2\",\"val\":[\"a\",\"b\"]}",
                "{\"key\":\"1\",\"val\":[\"x\",\"y\"]}",
                "{\"key\":\"0,2\",\"val\":[\"c\",\"d\"]}"));
        // Blanks 0 and 2 share the key "0,2", so index 0 gives a and c, and index 1 gives b and d.
        // Crossed with x or y for blank 1, that makes 2 × 2 = 4 answers joined by 或, not 2 × 2 × 2
        // = 8.
        assertEquals("a,x,c或a,y,c或b,x,d或b,y,d", out.toString());
    }
}
