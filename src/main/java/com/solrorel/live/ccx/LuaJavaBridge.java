/*
 * Passes strings from Java to Lua through native methods. A paused flag, guarded by the class
 * lock, makes callLuaFunctionWithString drop calls while onPausedStatus(true) is in effect. The
 * global-function and run-code calls go through whether or not the bridge is paused. setLuaHandler
 * only logs the id and stores it in sLuaFunctionID for callers to read.
 */
package com.solrorel.live.ccx;

import android.util.Log;

public class LuaJavaBridge {
    private static boolean sIsPaused = false;

    public static int sLuaFunctionID = 0;

    public static void callLuaFunctionWithString(final int luaFunctionId, final String str) {
        boolean paused;
        // The flag is read under the same lock that onPausedStatus writes with, and the native
        // call is made only after the lock is released.
        synchronized (LuaJavaBridge.class) {
            paused = sIsPaused;
        }
        if (!paused) {
            LuaJavaBridge.CallLuaFunctionWithString(luaFunctionId, str);
        }
    }

    public static void onPausedStatus(boolean isPaused) {
        synchronized (LuaJavaBridge.class) {
            sIsPaused = isPaused;
        }
    }

    public static void callLuaGlobalFunctionWithString(final String luaFunctionName, final String str) {
        LuaJavaBridge.CallLuaGlobalFunctionWithString(luaFunctionName, str);
    }

    public static void setLuaHandler(int mLuaHandler) {
        Log.i("LuaJavaBridge", "setLuaHandler "+mLuaHandler);
        sLuaFunctionID = mLuaHandler;
    }

    public static void runLuaCode(final String luaString) {
        LuaJavaBridge.RunLuaCode(luaString);
    }

    protected static native void CallLuaFunctionWithString(int functionID, String str);

    protected static native void CallLuaGlobalFunctionWithString(String functionName, String str);

    protected static native void RunLuaCode(String string);
}
