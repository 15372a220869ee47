/*
 * Holds app-wide settings that can be changed at run time; host is read when each request is sent,
 * so a change affects later requests only.
 */
package com.lanvonix.gphone.student.constant;

public class Constants {
    public static boolean isDebug = false;
    /**
     * The app's server: this machine, where the stand-in in stubs/ listens.
     */
    public static String host = "http://127.0.0.1:8080";
}
