/*
 * One shared Gson serves all conversions; fromJson logs malformed or mismatched input and returns
 * null, so callers must treat null as failure.
 */
package com.pelnotia.gamebox.base.util;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            Logger.error("GsonUtil", e);
            return null;
        }
    }
}
