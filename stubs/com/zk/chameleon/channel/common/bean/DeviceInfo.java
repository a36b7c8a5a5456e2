// Stand-in for the maker's channel library class com.zk.chameleon.channel.common.bean.DeviceInfo
// (not served by any registry): describes this device for the channel login ("client_info").
package com.zk.chameleon.channel.common.bean;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /** JSON text with the device id (ANDROID_ID), model and Android version. */
    public String getExtraDatav2() {
        JSONObject json = new JSONObject();
        try {
            Context context = SdkInfo.getInstance().context;
            if (context != null) {
                json.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
            json.put("device_name", Build.MODEL);
            json.put("os", "android");
            json.put("os_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
