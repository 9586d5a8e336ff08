package com.dalnodex.media;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
