package com.welvilia.android.badminton;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
