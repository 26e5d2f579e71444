// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): no push service is reached. The
// on/off switch the settings screen shows is kept in SharedPreferences; tags go to a TagManager that
// drops them; the notification click handler is kept, but no notification comes to call it.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.tag.TagManager;

public class PushAgent {

    private static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_ENABLED = "enabled";

    private static PushAgent sInstance;

    private final SharedPreferences mPrefs;
    private final TagManager mTagManager = new TagManager();
    private UmengNotificationClickHandler mNotificationClickHandler;

    private PushAgent(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    /** Push starts enabled, as after the app's first registration. */
    public boolean isEnabled() {
        return mPrefs.getBoolean(KEY_ENABLED, true);
    }

    public void enable() {
        mPrefs.edit().putBoolean(KEY_ENABLED, true).apply();
    }

    public void disable() {
        mPrefs.edit().putBoolean(KEY_ENABLED, false).apply();
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public TagManager getTagManager() {
        return mTagManager;
    }
}
