/*
 * init keeps the application context rather than the caller's, so no activity is held in the
 * static field. Every show or showShort needs init to have run first.
 */
package com.solrorel.live.yese.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts without a Context at the call site. The application sets its Context once at start-up
 * through init; every call site runs on the main thread.
 */
public class ToastUtil {

    private static Context sAppContext;

    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static void show(String text) {
        Toast.makeText(sAppContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Toast.makeText(sAppContext, resId, Toast.LENGTH_SHORT).show();
    }
}
