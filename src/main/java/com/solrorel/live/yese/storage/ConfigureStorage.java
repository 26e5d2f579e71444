/*
 * Keeps app settings and login state in the SharedPreferences file named StorageDefine.CONFIGURE,
 * opened in private mode on each access. Setters write through an editor and call commit(), which
 * writes synchronously, so the value is on disk when the setter returns. Getters return fixed
 * defaults for keys never written. The IM token pair is also held in a static cache:
 * getImTokenInfo fills it on first use and setImTokenInfo replaces both the stored and the cached
 * copy, so token updates must go through setImTokenInfo for later reads to see them.
 */
package com.solrorel.live.yese.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.solrorel.live.yese.storage.data.ImTokenInfo;
import com.solrorel.live.yese.storage.data.QQUserInfoData;
import com.solrorel.live.yese.storage.data.WXUserInfoData;

public class ConfigureStorage {

    /**
     * Fallbacks that the profile getters return for entries that were never stored.
     */
    private static final String DEFAULT_KEY_WX_NICKNAME = "xxxxx";
    private static final String DEFAULT_KEY_WX_ICON = "xxxxx";
    private static final String DEFAULT_KEY_WX_GENDER = "xxxxx";
    private static final String DEFAULT_KEY_QQ_NICKNAME = "xxxxx";
    private static final String DEFAULT_KEY_QQ_PROVINCE = "xxxxx";
    private static final String DEFAULT_KEY_QQ_CITY = "xxxxx";
    private static final String DEFAULT_KEY_QQ_ICON = "";
    private static final String DEFAULT_KEY_QQ_GENDER = "xxxxx";

    private static final int DEFAULT_KEY_SENSITIVE_WORD_VERSION = 0;

    private static final String KEY_USER_ISWXLOGIN = "wxlogin";
    private static final String KEY_USER_ISQQLOGIN = "qqlogin";
    private static final String KEY_USER_ISLOGIN = "login";
    private static final String KEY_IS_FIRST_OPEN = "firstopenflag";
    /**
     * The WX and QQ profile keys use the same strings for nickname, icon and gender. Both profiles
     * therefore read the same entries in this one file.
     */
    private static final String KEY_WX_NICKNAME = "nickname";
    private static final String KEY_WX_ICON = "icon";
    private static final String KEY_WX_GENDER = "gender";
    private static final String KEY_QQ_NICKNAME = "nickname";
    private static final String KEY_QQ_PROVINCE = "province";
    private static final String KEY_QQ_CITY = "city";
    private static final String KEY_QQ_ICON = "icon";
    private static final String KEY_QQ_GENDER = "gender";

    private static final String KEY_IM_TOKEN = "visitorImToken";
    private static final String KEY_IM_USER_ID = "visitorImUserId";
    private static final String KEY_SELECTED_GIFT_ID = "selectGiftId";
    private static final String KEY_MUTE_VOLUME = "muteVolume";
    private static final String KEY_IS_MUTED = "isMuted";
    private static final String KEY_IS_HARD_DECODE = "isHardDecode";

    public static final String KEY_GIFT_LIST_VERSION = "giftListVersion";
    private static final String KEY_SENSITIVE_WORD_VERSION = "sensitvewwordversion";

    private static final String KEY_HOME_PRESSED = "homePressed";
    private static final String KEY_FULL_SCREEN_AVAIL_HEIGHT = "fullScreenAvailHeight";
    private static final String KEY_BALANCE_SHOW_COIN = "mineBalanceShowCoin";

    /**
     * Shared by all callers because it is static; it stays null until the first getImTokenInfo or
     * setImTokenInfo call.
     */
    private static ImTokenInfo mImTokenInfo = null;

    public static void setFullScreenAvailHeight(Context context, int height) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_FULL_SCREEN_AVAIL_HEIGHT, height);
        editor.commit();
    }

    /**
     * Returns 0 until setFullScreenAvailHeight has been called once.
     */
    public static int getFullScreenAvailHeight(Context context) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        return sp.getInt(KEY_FULL_SCREEN_AVAIL_HEIGHT, 0);
    }

    public static void saveHomeKeyPressedFlag(Context context, boolean pressed) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_HOME_PRESSED, pressed);
        editor.commit();
    }

    /**
     * Defaults to false when the flag has never been saved.
     */
    public static boolean getHomeKeyPressedFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_HOME_PRESSED, false);
    }

    public static boolean isMuteVolume(Context context) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_IS_MUTED, false);
    }

    /**
     * The volume is stored only when muting with a positive value. Unmuting, or passing 0, keeps
     * the last saved volume so getMuteVolume can restore it later.
     */
    public static void setMuteStatus(Context context, boolean isMuted, int muteVolume) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_MUTED, isMuted);
        if (isMuted && muteVolume > 0)
            editor.putInt(KEY_MUTE_VOLUME, muteVolume);
        editor.commit();
    }

    public static void setHardDecodeStatus(Context context, boolean isHardDecode) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_HARD_DECODE, isHardDecode);
        editor.commit();
    }

    public static boolean getHardDecodeStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_IS_HARD_DECODE, false);
    }

    /**
     * Uses -10 to mean no volume was ever saved. In that case it takes the current music stream
     * volume, and if that is 0 or below it uses half the stream maximum with integer division, so
     * a maximum of 15 gives 7. The fallback is not written back to storage.
     */
    public static int getMuteVolume(Context context) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        int muteVolume = sp.getInt(KEY_MUTE_VOLUME, -10);
        if (muteVolume == -10) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            muteVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (muteVolume <= 0) {
                int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                muteVolume = maxVolume / 2;
            }
        }
        return muteVolume;
    }

    /**
     * Reads storage only while the cache is null and returns the same object after that, so
     * changes to these keys made outside setImTokenInfo are not seen. Missing keys produce an
     * ImTokenInfo built from nulls.
     */
    public static ImTokenInfo getImTokenInfo(Context context) {
        if (null == mImTokenInfo) {
            SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
            String visitorImToken = sp.getString(KEY_IM_TOKEN, null);
            String visitorImUserId = sp.getString(KEY_IM_USER_ID, null);
            mImTokenInfo = new ImTokenInfo(visitorImToken, visitorImUserId);
        }

        return mImTokenInfo;
    }

    /**
     * A null token leaves the stored token in place and reads it back, so the rebuilt cache still
     * matches storage. The user id is always written, and SharedPreferences.Editor removes the key
     * when the value is null. The cache is replaced only after commit.
     */
    public static void setImTokenInfo(Context context, String visitorImToken, String visitorImUserId) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (visitorImToken != null) {
            editor.putString(KEY_IM_TOKEN, visitorImToken);
        } else {
            visitorImToken = sp.getString(KEY_IM_TOKEN, null);
        }
        editor.putString(KEY_IM_USER_ID, visitorImUserId);
        editor.commit();

        mImTokenInfo = new ImTokenInfo(visitorImToken, visitorImUserId);
    }

    public static void setSelectedGiftId(Context context, int giftId) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_SELECTED_GIFT_ID, giftId);
        editor.commit();
    }

    public static int getSelectedGiftId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        return sp.getInt(KEY_SELECTED_GIFT_ID, 0);
    }

    /**
     * WX login, QQ login and general login are three separate flags, each false until set; no
     * setter changes the other two.
     */
    public static boolean getIsWXlogin(Context applicationContext) {
        SharedPreferences sp = applicationContext.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_USER_ISWXLOGIN, false);
    }

    public static void setIsWXlogin(Context applicationContext, boolean bIsLogin) {
        SharedPreferences sp = applicationContext.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_USER_ISWXLOGIN, bIsLogin);
        editor.commit();
    }

    public static void setIsQQlogin(Context context, boolean bIsLogin) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_USER_ISQQLOGIN, bIsLogin);
        editor.commit();
    }

    public static boolean getIsQQlogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_USER_ISQQLOGIN, false);
    }

    public static void setIsLogin(Context applicationContext, boolean bIsLogin) {
        SharedPreferences sp = applicationContext.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_USER_ISLOGIN, bIsLogin);
        editor.commit();
    }

    public static boolean getIsLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_USER_ISLOGIN, false);
    }

    public static void setIsFirstOpen(Context context, boolean firstopenflag) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_FIRST_OPEN, firstopenflag);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install reads true until setIsFirstOpen(false) is committed.
     */
    public static boolean getIsFirstOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_IS_FIRST_OPEN, true);
    }

    /**
     * Each entry falls back to its DEFAULT_KEY_QQ_ constant when absent. Because nickname, icon
     * and gender share keys with the WX profile, values saved for one profile show up in the
     * other.
     */
    public static QQUserInfoData getQQUserInfo(Context applicationContext) {
        SharedPreferences sp = applicationContext.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        String nickname = sp.getString(KEY_QQ_NICKNAME, DEFAULT_KEY_QQ_NICKNAME);
        String province = sp.getString(KEY_QQ_PROVINCE, DEFAULT_KEY_QQ_PROVINCE);
        String city = sp.getString(KEY_QQ_CITY, DEFAULT_KEY_QQ_CITY);
        String icon = sp.getString(KEY_QQ_ICON, DEFAULT_KEY_QQ_ICON);
        String gender = sp.getString(KEY_QQ_GENDER, DEFAULT_KEY_QQ_GENDER);
        return new QQUserInfoData(nickname, province, city, icon, gender);
    }

    /**
     * Only three stored entries are read; the last two constructor arguments are fixed literals,
     * not stored values.
     */
    public static WXUserInfoData getWXUserInfo(Context applicationContext) {
        SharedPreferences sp = applicationContext.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        String nickname = sp.getString(KEY_WX_NICKNAME, DEFAULT_KEY_WX_NICKNAME);
        String icon = sp.getString(KEY_WX_ICON, DEFAULT_KEY_WX_ICON);
        String gender = sp.getString(KEY_WX_GENDER, DEFAULT_KEY_WX_GENDER);
        return new WXUserInfoData(nickname, icon, gender, "", "");
    }

    /**
     * Returns 0 when no version has been saved, so any positive saved version compares as newer.
     */
    public static int getSensitiveWordVersion(Context applicationContext) {
        SharedPreferences sp = applicationContext.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        return sp.getInt(KEY_SENSITIVE_WORD_VERSION, DEFAULT_KEY_SENSITIVE_WORD_VERSION);
    }

    public static void setSensitiveWordVersion(Context applicationContext, int version) {
        SharedPreferences sp = applicationContext.getSharedPreferences(StorageDefine.CONFIGURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_SENSITIVE_WORD_VERSION, version);
        editor.commit();
    }

}
