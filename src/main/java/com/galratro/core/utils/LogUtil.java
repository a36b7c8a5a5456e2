package com.galratro.core.utils;

import android.util.Log;

/**
 * The SDK's log; null messages are logged as "null".
 */
public class LogUtil {
    private static final String TAG = "galratro";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
