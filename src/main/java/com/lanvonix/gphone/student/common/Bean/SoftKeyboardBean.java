/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.lanvonix.gphone.student.common.Bean;

public class SoftKeyboardBean {
}
