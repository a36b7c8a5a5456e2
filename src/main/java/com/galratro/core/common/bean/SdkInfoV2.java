package com.galratro.core.common.bean;

import android.app.Activity;

/**
 * What the server's init config switches on or off, and the picture of the picture tip.
 */
public class SdkInfoV2 {
    private static volatile SdkInfoV2 instance;

    private String disableFunc;
    private boolean wxLoginFunc;
    private String data;
    private Activity loginActivity;

    public static SdkInfoV2 getInstance() {
        if (instance == null) {
            synchronized (SdkInfoV2.class) {
                if (instance == null) {
                    instance = new SdkInfoV2();
                }
            }
        }
        return instance;
    }

    /**
     * "1": no visitor (quick) login; "0": the account login screen offers registration.
     */
    public String getDisableFunc() {
        return disableFunc;
    }

    public void setDisableFunc(String disableFunc) {
        this.disableFunc = disableFunc;
    }

    public boolean wxLoginFunc() {
        return wxLoginFunc;
    }

    public void setWxLoginFunc(boolean wxLoginFunc) {
        this.wxLoginFunc = wxLoginFunc;
    }

    /**
     * The login screen that started a WeChat login, which WXEntryActivity closes once it succeeds.
     */
    public void setLoginActivity(Activity loginActivity) {
        this.loginActivity = loginActivity;
    }

    public Activity getLoginActivity() {
        return loginActivity;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
