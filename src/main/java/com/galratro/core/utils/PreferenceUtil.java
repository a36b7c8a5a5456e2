/*
 * Static typed get and put helpers over one private SharedPreferences file, which each call
 * fetches by name. Reads of an absent key return fixed defaults: false, true for
 * getBooleanDefaultTrue, 0 and "". Writes use apply, so they reach disk asynchronously while later
 * reads in the process already see them.
 */
package com.galratro.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, in one file of the application.
 */
public class PreferenceUtil {
    private static final String NAME = "zk_sdk_preferences";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    /**
     * For flags that are on until turned off: for an unset key this returns true, while getBoolean
     * on the same key returns false.
     */
    public static boolean getBooleanDefaultTrue(Context context, String key) {
        return sp(context).getBoolean(key, true);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * "" when the key was never written.
     */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}
