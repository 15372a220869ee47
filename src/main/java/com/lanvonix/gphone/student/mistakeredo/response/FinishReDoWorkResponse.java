/*
 * Adds nothing to the base response; its status is all it carries.
 */
package com.lanvonix.gphone.student.mistakeredo.response;

import com.lanvonix.gphone.student.base.EXueELianBaseResponse;

public class FinishReDoWorkResponse extends EXueELianBaseResponse {
}
