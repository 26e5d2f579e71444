/*
 * Small stateless helpers that build parts of an analytics message: an app identity string, Base64
 * text and a formatted timestamp.
 */
package com.ixvirex.sdk.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for the analytics messages.
 */
class CommonUtils {
    /**
     * The app's package name, version name and version code, as "package/versionName/versionCode".
     */
    static String getAppInfo(Context context) {
        String packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageName + "/" + info.versionName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package cannot be found, only the bare name comes back, without the version
            // parts.
            return packageName;
        }
    }

    /**
     * Base64 of the UTF-8 text, so stack traces and logs travel inside JSON unchanged.
     */
    static String encode(String text) {
        // NO_WRAP keeps the output on one line, with no line break every 76 characters.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Uses the device's default time zone and English formatting; e.g. 0 millis in UTC gives
     * "1970-01-01 00:00:00.000". A new SimpleDateFormat is made on each call, so no instance of
     * this non-thread-safe class is shared across threads.
     */
    static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(millis));
    }
}
