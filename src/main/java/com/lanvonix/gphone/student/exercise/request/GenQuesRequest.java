/*
 * Defines the exercise-generation call by overriding only its path; being Serializable, the whole
 * request can go into an Intent extra.
 */
package com.lanvonix.gphone.student.exercise.request;

import com.lanvonix.gphone.student.base.EXueELianBaseRequest;

import java.io.Serializable;

/**
 * Asks the server for an exercise paper of count questions; the answer is a PaperResponse. It
 * travels in the Intent to the exercise screen.
 */
public class GenQuesRequest extends EXueELianBaseRequest implements Serializable {
    public int count;

    @Override
    protected String urlPath() {
        return "/exercise/genQues";
    }
}
