// Stand-in for the maker's media (ad attribution) SDK, com.zkyouxi.media (not served by any
// registry): the media settings, as the SDK's SdkInfo read them from the application's meta-data
// (ZK_SDK_TP channel content, ZK_APP_ID app ad id, ZK_APP_KEY secret key).
package com.zkyouxi.media.bean;

import android.content.Context;

import com.galratro.core.common.bean.SdkInfo;

public class MediaInfo {

    public MediaInfo(Context context) {
    }

    public String getChannel_content() {
        return SdkInfo.getInstance().getmSDKTP();
    }

    public String getApp_ad_id() {
        return SdkInfo.getInstance().getAppId();
    }

    public String getApp_secret_key_content() {
        return SdkInfo.getInstance().getAppKey();
    }
}
