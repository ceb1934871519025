package com.bellavia.weibocall;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
