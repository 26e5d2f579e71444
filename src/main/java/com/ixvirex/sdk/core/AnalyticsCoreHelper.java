/*
 * Lazily makes and caches one device id per install. The first call that has a Context reads the
 * id from preferences, or creates and stores one, and later calls return the cached value.
 */
package com.ixvirex.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvirex.sdk.analytics.DataSender;

import java.util.UUID;

/**
 * The device id the analytics messages carry ("did"): made once and kept in the SDK's
 * preferences. Null until the SDK has a Context (DataSender.context).
 */
public class AnalyticsCoreHelper {
    private static String deviceId;

    public static synchronized String getDeviceId() {
        // Nothing is cached while there is no Context, so a call made after the Context is set
        // still loads the id.
        if (deviceId == null && DataSender.context != null) {
            SharedPreferences prefs = DataSender.context.getSharedPreferences("Droi_Core_SharedPref", Context.MODE_PRIVATE);
            deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                // A random UUID with its dashes removed, which leaves 32 hex characters.
                deviceId = UUID.randomUUID().toString().replace("-", "");
                // apply writes in the background, but the field is already set, so this process
                // sees the id at once.
                prefs.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }
}
