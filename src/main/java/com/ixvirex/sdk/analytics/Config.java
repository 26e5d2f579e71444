/*
 * Holds one global mutable switch, on by default, that other SDK code reads at run time.
 */
package com.ixvirex.sdk.analytics;

/**
 * SDK switches. logEnabled lets LoggerManager.writeLog keep log lines on disk.
 */
public class Config {
    public static boolean logEnabled = true;
}
