/*
 * A process-wide holder of the SDK's settings, filled by a call to init from the application's
 * manifest meta-data. The getters return null for any key the manifest lacks, and all of them
 * return null until init runs. UnionApplication calls init at startup. ServiceInfo reads the app
 * id, channel and app key from here when it builds and signs requests.
 */
package com.galratro.core.common.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings, read once from the application's manifest meta-data.
 */
public class SdkInfo {
    /**
     * Fixed in code rather than read from the manifest, and sent with every request as
     * sdk_version.
     */
    public static final String SDK_VERSION = "1.0.0";

    private static volatile SdkInfo instance;

    private String appId;
    private String unionChannel;
    private String appKey;
    private String serverUrl;
    private String mSDKTP;
    private String wxAppId;
    private String channelAppId;

    public static SdkInfo getInstance() {
        if (instance == null) {
            synchronized (SdkInfo.class) {
                if (instance == null) {
                    instance = new SdkInfo();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appId = meta(metaData, "ZK_APP_ID");
        unionChannel = meta(metaData, "ZK_CHANNEL");
        appKey = meta(metaData, "ZK_APP_KEY");
        serverUrl = meta(metaData, "ZK_SERVER_URL");
        mSDKTP = meta(metaData, "ZK_SDK_TP");
        wxAppId = meta(metaData, "ZK_WX_APP_ID");
        channelAppId = meta(metaData, "ZK_CHANNEL_APP_ID");
    }

    // A number in the manifest comes back as an Integer, so every value is read as text.
    private static String meta(Bundle metaData, String key) {
        if (metaData == null || metaData.get(key) == null) {
            return null;
        }
        // String.valueOf turns, for example, an Integer 10001 into the text "10001".
        return String.valueOf(metaData.get(key));
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // loadLabel returns a CharSequence, so String.valueOf turns it into a plain string.
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }

    public String getAppId() {
        return appId;
    }

    public String getUnionChannel() {
        return unionChannel;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getmSDKTP() {
        return mSDKTP;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
