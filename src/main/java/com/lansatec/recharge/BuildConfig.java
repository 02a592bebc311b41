package com.lansatec.recharge;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
