// Stand-in for Android_CN_OAID, com.github.gzuliyujiang.oaid.DeviceID (not served by any registry):
// reports that this device has no OAID provider.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {
    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("no OAID provider on this device"));
    }
}
