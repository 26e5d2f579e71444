// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): the app's page, session
// and event reports are accepted and dropped. Nothing records them and nothing reads them back.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }

    public static void onProfileSignIn(String provider, String userId) {
    }
}
