/*
 * host() reads Constants.host on every send, so a change to that field reaches requests sent
 * afterwards; subclasses still supply urlPath() and the fields to send.
 */
package com.lanvonix.gphone.student.base;

import com.example.exueeliannetwork.RequestBase;
import com.lanvonix.gphone.student.constant.Constants;

/**
 * The app's requests go to the server that Constants.host names.
 */
public abstract class EXueELianBaseRequest extends RequestBase {

    @Override
    protected String host() {
        return Constants.host;
    }
}
