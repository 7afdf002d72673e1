package com.JC.time_clock_free;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
