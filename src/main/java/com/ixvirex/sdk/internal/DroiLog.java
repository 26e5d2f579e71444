/*
 * Thin wrappers over android.util.Log; e logs the stack trace with the message, or "null" when
 * there is none.
 */
package com.ixvirex.sdk.internal;

import android.util.Log;

/**
 * The SDK's logcat output.
 */
public class DroiLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
