/*
 * Adds nothing to RequestBase.ResponseCallback; the app's callbacks extend it so they share one
 * base type.
 */
package com.lanvonix.gphone.student.base;

import com.example.exueeliannetwork.RequestBase;

public abstract class EXueELianBaseCallback<T> extends RequestBase.ResponseCallback<T> {
}
