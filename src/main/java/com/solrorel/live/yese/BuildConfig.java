package com.solrorel.live.yese;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.solrorel.live.yese";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "cyingyh11";
    public static final int VERSION_CODE = 107;
    public static final String VERSION_NAME = "2.2.0";
}
