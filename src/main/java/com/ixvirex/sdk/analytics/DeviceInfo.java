/*
 * Thin wrappers that read the device model, the Android release and the manufacturer from
 * android.os.Build fields on each call.
 */
package com.ixvirex.sdk.analytics;

import android.os.Build;

/**
 * Device fields of the analytics messages: a03 model, a04 Android version, a05 manufacturer.
 */
class DeviceInfo {
    static String getInfoA03() {
        return Build.MODEL;
    }

    static String getInfoA04() {
        return Build.VERSION.RELEASE;
    }

    static String getInfoA05() {
        return Build.MANUFACTURER;
    }
}
