// Stand-in for the maker's channel library class com.zk.chameleon.channel.utils.LogUtil
// (not served by any registry): debug log.
package com.zk.chameleon.channel.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
