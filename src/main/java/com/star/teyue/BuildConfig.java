package com.star.teyue;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
