package com.galratro.core.utils;

import com.google.gson.Gson;

/**
 * JSON text to a bean; null when the text does not fit.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T getJsonObject(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            LogUtil.e("GsonUtil " + e);
            return null;
        }
    }
}
