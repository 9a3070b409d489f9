package com.galnero.car;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
