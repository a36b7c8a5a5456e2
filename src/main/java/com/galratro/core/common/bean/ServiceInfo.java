package com.galratro.core.common.bean;

import android.content.Context;

import com.galratro.core.utils.HttpUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters every server request carries, and their sign.
 */
public class ServiceInfo {

    /**
     * A new mutable map of app id, channel, device id, SDK version and timestamp (seconds), from
     * SdkInfo and DeviceInfo; context is not needed (callers may pass null).
     */
    public static Map<String, Object> getServerPublicParamsV2(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("channel", SdkInfo.getInstance().getUnionChannel());
        params.put("device_id", DeviceInfo.getInstance().getIMEI());
        params.put("sdk_version", SdkInfo.SDK_VERSION);
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    /**
     * A copy of params with "sign" added.
     */
    public static Map<String, Object> putSignV2(Map<String, Object> params) {
        Map<String, Object> signed = new HashMap<>(params);
        signed.put("sign", getSign(params));
        return signed;
    }

    /**
     * MD5 (lower-case hex) of "k1=v1&k2=v2..." over the keys in sorted order, followed by the app
     * key. Values are taken as HttpUtil sends them; null values (not sent) are left out.
     */
    public static String getSign(Map<String, Object> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(HttpUtil.toText(entry.getValue()));
        }
        text.append(SdkInfo.getInstance().getAppKey());
        return md5(text.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
