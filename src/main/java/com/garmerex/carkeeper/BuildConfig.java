package com.garmerex.carkeeper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
