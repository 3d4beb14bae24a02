package com.dalvirex.wordpic.japanese;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
