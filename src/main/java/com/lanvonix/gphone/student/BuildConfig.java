package com.lanvonix.gphone.student;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
