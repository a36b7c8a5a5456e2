// Stand-in for the maker's channel library class com.zk.chameleon.channel.common.bean.SdkInfo
// (not served by any registry): the channel settings, as the SDK's SdkInfo read them from the
// application's meta-data.
package com.zk.chameleon.channel.common.bean;

public class SdkInfo {
    private static final SdkInfo INSTANCE = new SdkInfo();

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    /** The channel's client id (meta-data ZK_CHANNEL_APP_ID). */
    public String getChannelAppId() {
        return com.galratro.core.common.bean.SdkInfo.getInstance().getChannelAppId();
    }
}
