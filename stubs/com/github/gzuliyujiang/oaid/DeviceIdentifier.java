// Stand-in for Android_CN_OAID, com.github.gzuliyujiang.oaid.DeviceIdentifier (not served by any
// registry): this device has no OAID provider, so there is no OAID.
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

public class DeviceIdentifier {
    public static void register(Application application) {
    }

    public static String getOAID(Context context) {
        return "";
    }
}
