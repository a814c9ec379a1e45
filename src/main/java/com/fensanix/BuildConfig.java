package com.fensanix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
