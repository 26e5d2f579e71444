/*
 * Persists the signed-in user's profile, login tokens and a few flags through static getter and
 * setter pairs over two private SharedPreferences files. "userinfo" holds the IM id and token,
 * nickname, vsId, coin balance, the two experience values and a code. "WeShowConfigure" holds the
 * QQ and WX profile fields, tokens and ids, the sign, the register time and two boolean flags.
 * Every setter opens an editor and calls commit(), which writes synchronously on the calling
 * thread; the returned success flag is dropped. Getters fall back to fixed defaults when a key is
 * absent, and the two profile getters first try to copy a profile over from ConfigureStorage.
 */
package com.solrorel.live.yese.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solrorel.live.yese.storage.data.QQUserInfoData;
import com.solrorel.live.yese.storage.data.WXUserInfoData;

/**
 * Holds no instance state. Each call looks the preferences file up by name, and Android hands back
 * the same shared instance per name within a process, so a value committed through one method is
 * visible to the next read at once.
 */
public class UserInfoStorage {
    /**
     * This is the only public key and the only one not read or written by a method here, so other
     * code must use it against a preferences file of its own choosing.
     */
    public final static String KEY_USER_IMAGE = "headimage";

    /**
     * These literals are the names under which values already sit on the device. Renaming one
     * makes the matching getter return its default, because lookups match the exact string.
     */
    private final static String KEY_WX_NICKNAME = "wxnickname";
    private final static String KEY_WX_ICON = "wxicon";
    private final static String KEY_WX_GENDER = "wxgender";
    private final static String KEY_WX_CITY = "wxcity";
    private final static String KEY_WX_PROVINCE = "wxprovince";
    private final static String KEY_WX_OPENID = "wxopenid";
    private final static String KEY_WX_UNIONID = "wxunionid";
    private final static String KEY_WX_REFRESHTOKEN = "wxrefreshtoken";
    private final static String KEY_WX_ACCESS_TOKEN = "wxaccesstoken";
    private final static String KEY_QQ_NICKNAME = "qqnickname";
    private final static String KEY_QQ_ICON = "qqicon";
    private final static String KEY_QQ_GENDER = "qqgender";
    private final static String KEY_QQ_CITY = "qqcity";
    private final static String KEY_QQ_PROVINCE = "qqprovince";
    private final static String KEY_QQ_ACCESS_TOKEN = "qqaccesstoken";
    private final static String KEY_QQ_OPENID = "qqopenid";
    private final static String KEY_QQ_EXPIRES_IN = "qqexpiresin";
    /**
     * Stored sign and register time go in "WeShowConfigure", not in "userinfo".
     */
    private final static String KEY_USER_SIGN = "sgin";
    private final static String KEY_USER_REGISTER_TIME = "registertime";
    private final static String KEY_IS_FIRST_LOGIN = "isfisrtlogin";
    private final static String KEY_SYSINFO_IS_NOT_CHECKED = "sysinfoisnotchecked";
    private final static String KEY_QQ_IM_ID = "qqImId";
    private final static String KEY_QQ_IM_TOKEN = "qqImToken";
    private final static String KEY_WX_IM_ID = "wxImId";
    private final static String KEY_WX_IM_TOKEN = "wxImToken";
    private final static String IMID = "imId";
    private final static String IMTOKEN = "imToken";
    private final static String NICKNAME = "nickname";
    private final static String VSID = "vsId";
    /**
     * EXPNOW and NEXTEXP map to two different literals that are easy to swap. Keep each constant
     * paired with its own getter and setter, or current and next experience will read each other's
     * values.
     */
    private final static String BALANCECOIN = "banlancecoin";
    private final static String EXPNOW = "expnew";
    private final static String NEXTEXP = "newexp";
    private final static String CODE = "code";

    /**
     * Each default is the empty string, so the nickname checks in the profile getters treat a
     * missing key and a stored empty value the same way.
     */
    private final static String DEFAULT_KEY_WX_NICKNAME = "";
    private final static String DEFAULT_KEY_WX_ICON = "";
    private final static String DEFAULT_KEY_WX_GENDER = "";
    private final static String DEFAULT_KEY_WX_CITY = "";
    private final static String DEFAULT_KEY_WX_PROVINCE = "";
    private final static String DEFAULT_KEY_QQ_NICKNAME = "";
    private final static String DEFAULT_KEY_QQ_ICON = "";
    private final static String DEFAULT_KEY_QQ_GENDER = "";
    private final static String DEFAULT_KEY_QQ_CITY = "";
    private final static String DEFAULT_KEY_QQ_PROVINCE = "";
    private final static String DEFAULT_KEY_WX_UNIONID = "";
    private final static String DEFAULT_KEY_WX_OPENID = "";

    /**
     * Returns null, not an empty string, when no IM id has been saved, so callers need a null
     * check here, unlike getNickName.
     */
    public static String getImId(Context mContext) {
        return mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(IMID, null);
    }

    /**
     * commit() blocks until the write reaches disk. Passing null removes the key, which sends
     * getImId back to returning null.
     */
    public static void setImId(Context applicationContext, String imId) {
        SharedPreferences sp = applicationContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(IMID, imId);
        editor.commit();
    }

    /**
     * As with the IM id, a missing token comes back as null.
     */
    public static String getImToken(Context mContext) {
        return mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(IMTOKEN, null);
    }

    public static void setImToken(Context applicationContext, String imToken) {
        SharedPreferences sp = applicationContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(IMTOKEN, imToken);
        editor.commit();
    }

    /**
     * Defaults to "" rather than null, so callers can use the result without a null check.
     */
    public static String getNickName(Context mContext) {
        return mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(NICKNAME, "");
    }

    public static void setNickname(Context applicationContext, String nickname) {
        SharedPreferences sp = applicationContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(NICKNAME, nickname);
        editor.commit();
    }

    /**
     * Returns 0 when unset, so a stored 0 cannot be told apart from a missing value.
     */
    public static int getvsId(Context mContext) {
        return mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt(VSID, 0);
    }

    public static void setvsId(Context applicationContext, int vsId) {
        SharedPreferences sp = applicationContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(VSID, vsId);
        editor.commit();
    }

    /**
     * Returns the primitive default 0 when no balance has been stored.
     */
    public static long getBalanceCoin(Context mContext) {
        return mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getLong(BALANCECOIN, 0);
    }

    /**
     * The boxed Long is unboxed for putLong, so a null argument throws NullPointerException before
     * anything is written.
     */
    public static void setBalanceCoin(Context applicationContext, Long showGoldRemain) {
        SharedPreferences sp = applicationContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(BALANCECOIN, showGoldRemain);
        editor.commit();
    }

    /**
     * getLong yields a primitive that is boxed on return, so this never returns null, and 0 stands
     * in for "never stored".
     */
    public static Long getExpNow(Context mContext) {
        return mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getLong(EXPNOW, 0);
    }

    /**
     * Same unboxing rule as setBalanceCoin: null throws NullPointerException.
     */
    public static void setExpNow(Context applicationContext, Long ExpNow) {
        SharedPreferences sp = applicationContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(EXPNOW, ExpNow);
        editor.commit();
    }

    /**
     * Reads the NEXTEXP key with the same 0 default as getExpNow.
     */
    public static Long getNextexp(Context mContext) {
        return mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getLong(NEXTEXP, 0);
    }

    /**
     * A null nextExp throws NullPointerException on unboxing.
     */
    public static void setNextexp(Context applicationContext, Long nextExp) {
        SharedPreferences sp = applicationContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(NEXTEXP, nextExp);
        editor.commit();
    }

    /**
     * Resolves the application context before opening the file. It is the same "userinfo" file the
     * other accessors reach through the context they are handed.
     */
    public static void setUserCode(Context context,int code) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(CODE, code);
        editor.commit();
    }

    /**
     * Returns 0 when setUserCode has never run.
     */
    public static int getUserCode(Context context) {
        return context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt(CODE, 0);
    }

    /**
     * Parameter order is nickname, province, city, icon, sex, which differs from setWXUserInfo.
     * Callers must follow it, because the strings are stored positionally under the matching keys.
     */
    public static void setQQUserInfo(Context mContext, String nickname, String province, String city, String icon, String sex) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_QQ_NICKNAME, nickname);
        editor.putString(KEY_QQ_PROVINCE, province);
        editor.putString(KEY_QQ_CITY, city);
        editor.putString(KEY_QQ_ICON, icon);
        editor.putString(KEY_QQ_GENDER, sex);
        editor.commit();
    }

    /**
     * Reads the five QQ fields as a group. Only the nickname decides whether the stored profile
     * counts as present; empty province, city, icon or gender are returned as they are.
     */
    public static QQUserInfoData getQQUserInfo(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        String nickname = sp.getString(KEY_QQ_NICKNAME, DEFAULT_KEY_QQ_NICKNAME);
        String province = sp.getString(KEY_QQ_PROVINCE, DEFAULT_KEY_QQ_PROVINCE);
        String city = sp.getString(KEY_QQ_CITY, DEFAULT_KEY_QQ_CITY);
        String icon = sp.getString(KEY_QQ_ICON, DEFAULT_KEY_QQ_ICON);
        String gender = sp.getString(KEY_QQ_GENDER, DEFAULT_KEY_QQ_GENDER);
        // TextUtils.isEmpty is true for both null and zero-length strings, so a nickname saved as
        // null (that is, removed) also takes the fallback path.
        if (TextUtils.isEmpty(nickname)) {
            // Nothing stored here yet: copy the info over from ConfigureStorage and read it again
            QQUserInfoData qqUserInfoData = ConfigureStorage.getQQUserInfo(mContext);
            // Neither source has a nickname, so the local values are returned unchanged. For a
            // first run that is five defaults, and nothing is written.
            if (TextUtils.isEmpty(qqUserInfoData.getQQNickname())) {
                return new QQUserInfoData(nickname, province, city, icon, gender);
            }
            // Arguments are re-ordered from the getter names into setQQUserInfo's province, city,
            // icon, gender order. All five fields are copied, including any empty ones.
            setQQUserInfo(mContext, qqUserInfoData.getQQNickname(), qqUserInfoData.getQQProvince(), qqUserInfoData.getQQCity(), qqUserInfoData.getQQCicon(), qqUserInfoData.getQQGender());
            // The nickname just committed is non-empty, so this second call takes the else branch
            // and recurses only once.
            return getQQUserInfo(mContext);
        } else {
            return new QQUserInfoData(nickname, province, city, icon, gender);
        }
    }

    /**
     * Parameter order is nickname, icon, gender, province, city, the reverse grouping of
     * setQQUserInfo. getWXUserInfo depends on this order when it copies data in.
     */
    public static void setWXUserInfo(Context mContext, String nickname, String icon, String gender, String province, String city) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WX_NICKNAME, nickname);
        editor.putString(KEY_WX_ICON, icon);
        editor.putString(KEY_WX_GENDER, gender);
        editor.putString(KEY_WX_PROVINCE, province);
        editor.putString(KEY_WX_CITY, city);
        editor.commit();
    }

    /**
     * Mirrors getQQUserInfo for the WX fields, with the nickname again as the only test for
     * whether a profile is stored here.
     */
    public static WXUserInfoData getWXUserInfo(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        String nickname = sp.getString(KEY_WX_NICKNAME, DEFAULT_KEY_WX_NICKNAME);
        String icon = sp.getString(KEY_WX_ICON, DEFAULT_KEY_WX_ICON);
        String gender = sp.getString(KEY_WX_GENDER, DEFAULT_KEY_WX_GENDER);
        String province = sp.getString(KEY_WX_PROVINCE, DEFAULT_KEY_WX_PROVINCE);
        String city = sp.getString(KEY_WX_CITY, DEFAULT_KEY_WX_CITY);
        if (TextUtils.isEmpty(nickname)) {
            // Nothing stored here yet: copy the info over from ConfigureStorage and read it again
            WXUserInfoData wxUserInfoData = ConfigureStorage.getWXUserInfo(mContext);
            // With no WX nickname in either place, this returns the local values and writes
            // nothing.
            if (TextUtils.isEmpty(wxUserInfoData.getWXNickname())) {
                return new WXUserInfoData(nickname, icon, gender, province, city);
            }
            // getWXSex feeds the gender slot and getWXCicon the icon slot of setWXUserInfo.
            setWXUserInfo(mContext, wxUserInfoData.getWXNickname(), wxUserInfoData.getWXCicon(), wxUserInfoData.getWXSex(), wxUserInfoData.getProvince(), wxUserInfoData.getCity());
            // The copied nickname is non-empty, so the repeated read returns from the else branch
            // after a single recursion.
            return getWXUserInfo(mContext);
        } else {
            return new WXUserInfoData(nickname, icon, gender, province, city);
        }
    }

    /**
     * Returns 0 when unset, boxed, so the result is never null.
     */
    public static Long getQQExpiresIn(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        Long qqexpiresin = sp.getLong(KEY_QQ_EXPIRES_IN, 0);
        return qqexpiresin;
    }

    /**
     * Like the other QQ and WX token getters, this defaults to "" rather than null.
     */
    public static String getQQOpenid(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        String qqopenid = sp.getString(KEY_QQ_OPENID, "");
        return qqopenid;

    }

    public static String getQQAccessToken(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        String qqaccesstoken = sp.getString(KEY_QQ_ACCESS_TOKEN, "");
        return qqaccesstoken;
    }

    /**
     * The QQ access token, openid and expiry are stored by three separate setters. Each commits on
     * its own, so a crash between calls can leave them mismatched.
     */
    public static void setQQAccessToken(Context mContext, String accessToken) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_QQ_ACCESS_TOKEN, accessToken);
        editor.commit();
    }

    public static void setQQOpenid(Context mContext, String openid) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_QQ_OPENID, openid);
        editor.commit();
    }


    /**
     * The Long is unboxed for putLong, so null throws NullPointerException and writes nothing.
     */
    public static void setQQExpiresIn(Context mContext, Long expiresin) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_QQ_EXPIRES_IN, expiresin);
        editor.commit();
    }

    /**
     * The time is kept as an opaque string and never parsed here; getRegisterTime returns it
     * unchanged, or "" when absent.
     */
    public static void setRegisterTime(Context mContext, String time) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USER_REGISTER_TIME, time);
        editor.commit();
    }

    public static void setSign(Context mContext, String sign) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USER_SIGN, sign);
        editor.commit();
    }

    public static String getSign(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        String sign = sp.getString(KEY_USER_SIGN, "");
        return sign;
    }

    public static String getRegisterTime(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        String registerTime = sp.getString(KEY_USER_REGISTER_TIME, "");
        return registerTime;
    }

    /**
     * The WX access token, openid, union id and refresh token each have their own setter and
     * commit. Callers that save a login result must call all of them to keep the set consistent.
     */
    public static void setWXAccessToken(Context applicationContext, String access_token) {
        SharedPreferences sp = applicationContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WX_ACCESS_TOKEN, access_token);
        editor.commit();
    }

    public static void setWXOpenId(Context applicationContext, String openid) {
        SharedPreferences sp = applicationContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WX_OPENID, openid);
        editor.commit();
    }

    public static void setWXUnionId(Context mContext, String unionId) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WX_UNIONID, unionId);
        editor.commit();
    }

    public static void setWXRefreshToken(Context applicationContext, String refresh_token) {
        SharedPreferences sp = applicationContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WX_REFRESHTOKEN, refresh_token);
        editor.commit();
    }

    /**
     * Returns "" when no WX access token has been saved.
     */
    public static String getWXAccessToken(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        String accessToken = sp.getString(KEY_WX_ACCESS_TOKEN, "");
        return accessToken;
    }

    public static String getWXOpenId(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        String openid = sp.getString(KEY_WX_OPENID, "");
        return openid;
    }

    public static String getWXUnionId(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        String unionid = sp.getString(KEY_WX_UNIONID, "");
        return unionid;
    }

    /**
     * As with the other WX getters, a missing refresh token reads as "".
     */
    public static String getWXRefreshToken(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        String refreshToken = sp.getString(KEY_WX_REFRESHTOKEN, "");
        return refreshToken;
    }

    /**
     * Defaults to false, so this reports true only after setIsFirstLogin(true, ...) has been
     * called.
     */
    public static boolean getIsFirstLogin(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        boolean isFirstLogin = sp.getBoolean(KEY_IS_FIRST_LOGIN, false);
        return isFirstLogin;
    }

    /**
     * Takes the flag before the context, the opposite of most methods here.
     */
    public static void setIsFirstLogin(boolean isfisrt, Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_FIRST_LOGIN, isfisrt);
        editor.commit();
    }

    /**
     * Defaults to false until setNewSysInfoNotChecked stores a value.
     */
    public static boolean getNewSysInfoNotChecked(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_SYSINFO_IS_NOT_CHECKED, false);
    }

    /**
     * Like setIsFirstLogin, the boolean comes first, and the value is committed synchronously to
     * "WeShowConfigure".
     */
    public static void setNewSysInfoNotChecked(boolean isNotChecked, Context context) {
        SharedPreferences sp = context.getSharedPreferences("WeShowConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SYSINFO_IS_NOT_CHECKED, isNotChecked);
        editor.commit();
    }
}
