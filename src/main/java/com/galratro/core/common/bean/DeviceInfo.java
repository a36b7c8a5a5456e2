/*
 * Holds one device id and the app's version code for the whole process, filled by init at
 * application start. Until init runs, the getters for them return null and 0. getIMEI and
 * getUUIDDRM both return that same id.
 */
package com.galratro.core.common.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.galratro.core.utils.PreferenceUtil;

import java.util.UUID;

/**
 * The device and app facts the SDK sends and shows. Apps get no IMEI, so the device id stands in
 * for it: ANDROID_ID, or else a random UUID kept in the SDK's preferences.
 */
public class DeviceInfo {
    private static volatile DeviceInfo instance;

    private String deviceId;
    private int versionCode;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // This is the fallback when ANDROID_ID is null or empty: it reuses the UUID stored earlier
        // and creates and saves one only on the first such run, so the id stays the same across
        // launches.
        if (TextUtils.isEmpty(id)) {
            id = PreferenceUtil.getString(context, "uuid");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                PreferenceUtil.putString(context, "uuid", id);
            }
        }
        deviceId = id;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getIMEI() {
        return deviceId;
    }

    public String getUUIDDRM() {
        return deviceId;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
