// Stand-in for the maker's media (ad attribution) SDK, com.zkyouxi.media (not served by any
// registry): the media settings, read from the application's meta-data (ZK_SDK_TP channel
// content, ZK_APP_ID app ad id, ZK_APP_KEY secret key).
package com.zkyouxi.media.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MediaInfo {
    private String channel_content;
    private String app_ad_id;
    private String app_secret_key_content;

    public MediaInfo(Context context) throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        channel_content = String.valueOf(metaData.get("ZK_SDK_TP"));
        app_ad_id = String.valueOf(metaData.get("ZK_APP_ID"));
        app_secret_key_content = String.valueOf(metaData.get("ZK_APP_KEY"));
    }

    public String getChannel_content() {
        return channel_content;
    }

    public String getApp_ad_id() {
        return app_ad_id;
    }

    public String getApp_secret_key_content() {
        return app_secret_key_content;
    }
}
