/*
 * Parsed result of a check; MistakeRedoActivity reads data by index, in the order the answerable
 * questions were sent.
 */
package com.lanvonix.gphone.student.mistakeredo.response;

import com.lanvonix.gphone.student.base.EXueELianBaseResponse;

import java.util.List;

/**
 * The server's check of a redone question: one item per question checked (per child for a
 * complex question), status 0 when right.
 */
public class CheckAnswerResponse extends EXueELianBaseResponse {
    public List<Item> data;

    public static class Item {
        public int status;
        public String objectiveScore;
        public String analysis;
    }
}
