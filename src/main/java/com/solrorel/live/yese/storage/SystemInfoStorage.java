/*
 * Stores one string per caller-supplied key in the SYSINFO preferences file, writing with a
 * synchronous commit. Reading a key that was never stored returns an empty string instead of null.
 */
package com.solrorel.live.yese.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemInfoStorage {
    public static String getSysInfo(Context applicationContext, String vsid) {
        SharedPreferences sp = applicationContext.getSharedPreferences(StorageDefine.SYSINFO, Context.MODE_PRIVATE);
        return sp.getString(vsid, "");
    }

    public static void setSysInfo(Context applicationContext, String vsid, String sysinfo) {
        SharedPreferences sp = applicationContext.getSharedPreferences(StorageDefine.SYSINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(vsid, sysinfo);
        editor.commit();
    }
}
