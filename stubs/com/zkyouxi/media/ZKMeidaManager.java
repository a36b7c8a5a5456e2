// Stand-in for the maker's media (ad attribution) SDK, com.zkyouxi.media (not served by any
// registry): a plain ad-service stand-in that sends nothing and records each call in the log
// (tag "ZKMeidaManager"). Names, "Meida" included, are those the SDK's callers use.
package com.zkyouxi.media;

import android.content.Context;
import android.util.Log;

import com.zkyouxi.media.bean.MediaInfo;
import com.zkyouxi.media.bean.MediaPayInfo;

import java.util.Arrays;

public class ZKMeidaManager {
    private static final String TAG = "ZKMeidaManager";
    private static ZKMeidaManager instance;

    public static synchronized ZKMeidaManager getSingleInstance() {
        if (instance == null) {
            instance = new ZKMeidaManager();
        }
        return instance;
    }

    /** Picks the media target for the settings; this stand-in is the only one. */
    public ZKMeidaManager productTarget(MediaInfo mediaInfo) {
        Log.d(TAG, "productTarget " + mediaInfo.getChannel_content());
        return this;
    }

    public void init(Context context) {
        Log.d(TAG, "init");
    }

    public void activate(Context context, Boolean first) {
        Log.d(TAG, "activate " + first);
    }

    public void register(String[] info) {
        Log.d(TAG, "register " + Arrays.toString(info));
    }

    public void login(String[] info) {
        Log.d(TAG, "login " + Arrays.toString(info));
    }

    public void pay(MediaPayInfo payInfo) {
        Log.d(TAG, "pay " + payInfo);
    }

    public void onExit(Context context) {
        Log.d(TAG, "onExit");
    }
}
