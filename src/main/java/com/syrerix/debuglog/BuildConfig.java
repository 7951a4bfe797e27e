package com.syrerix.debuglog;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
