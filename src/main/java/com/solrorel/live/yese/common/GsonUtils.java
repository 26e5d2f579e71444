/*
 * One static Gson instance is reused by every call instead of building one each time.
 */
package com.solrorel.live.yese.common;

import com.google.gson.Gson;

/**
 * Parses a JSON string into a bean with Gson.
 */
public class GsonUtils {

    private static final Gson sGson = new Gson();

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return sGson.fromJson(json, cls);
    }
}
