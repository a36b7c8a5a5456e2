// Stand-in for the maker's channel library class com.zk.chameleon.channel.common.bean.DeviceInfo
// (not served by any registry): describes this device for the channel login ("client_info").
package com.zk.chameleon.channel.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /** JSON text with the device id, name and Android version, as the SDK's DeviceInfo has them. */
    public String getExtraDatav2() {
        com.galratro.core.common.bean.DeviceInfo device = com.galratro.core.common.bean.DeviceInfo.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", device.getIMEI());
            json.put("device_name", device.getDeviceName());
            json.put("os", "android");
            json.put("os_version", device.getSystemVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
