package com.fenlatec.kalmaofislam;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
