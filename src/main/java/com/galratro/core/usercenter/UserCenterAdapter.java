package com.galratro.core.usercenter;

import android.app.Activity;

import com.galratro.core.UnionSDK;
import com.galratro.core.utils.UiUtil;

/**
 * Opens the user-centre panel on the activity in front.
 */
public class UserCenterAdapter {

    public void showFloatWindowDetail() {
        Activity activity = UiUtil.getGlobleActivity();
        if (activity != null) {
            UnionSDK.getInstance().getReflex().invokeUserCenter(activity);
        }
    }
}
