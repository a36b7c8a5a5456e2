/*
 * At process start it loads the SDK settings from the manifest and the device id, then registers
 * with WeChat under the app id taken from those settings. It also tracks the foreground activity
 * through lifecycle callbacks. Other code reads the two statics through getAPI and
 * getResumedActivity, and both stay null until onCreate has run.
 */
package com.galratro.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galratro.core.common.bean.DeviceInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: reads the SDK's settings and the device, registers the app with WeChat and
 * keeps the activity in front.
 */
public class UnionApplication extends Application {
    private static IWXAPI sApi;
    private static Activity sResumedActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // SdkInfo must be filled before the WeChat calls below, since both of them take the app id
        // from it.
        SdkInfo.getInstance().init(this);
        DeviceInfo.getInstance().init(this);
        sApi = WXAPIFactory.createWXAPI(this, SdkInfo.getInstance().getWxAppId(), true);
        sApi.registerApp(SdkInfo.getInstance().getWxAppId());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sResumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The field is cleared only when the destroyed activity is the one stored.
                // Destroying a background activity therefore leaves the foreground one in place,
                // and a destroyed activity is never kept.
                if (sResumedActivity == activity) {
                    sResumedActivity = null;
                }
            }
        });
    }

    public static IWXAPI getAPI() {
        return sApi;
    }

    /**
     * The activity resumed last, until it is destroyed; null before any.
     */
    public static Activity getResumedActivity() {
        return sResumedActivity;
    }
}
