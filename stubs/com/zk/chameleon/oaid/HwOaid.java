// Stand-in for the maker's library class com.zk.chameleon.oaid.HwOaid (not served by any registry):
// the Huawei OAID lookup. This device has no Huawei advertising-id service, so there is no OAID.
package com.zk.chameleon.oaid;

import android.content.Context;

public class HwOaid {
    public static String getHwOaid(Context context) {
        return null;
    }
}
