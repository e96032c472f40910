package com.drarovia.poker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
