// Stand-in for the maker's channel library class com.zk.chameleon.channel.common.bean.SdkInfo
// (not served by any registry): the channel settings, read once from the application's meta-data.
package com.zk.chameleon.channel.common.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SdkInfo {
    private static final SdkInfo INSTANCE = new SdkInfo();
    Context context;
    private String channelAppId;

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    /** Called once by the application with its Context; DeviceInfo reads the device through it. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            channelAppId = metaData == null ? null : metaData.getString("ZK_CHANNEL_APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The channel's client id (meta-data ZK_CHANNEL_APP_ID). */
    public String getChannelAppId() {
        return channelAppId;
    }
}
