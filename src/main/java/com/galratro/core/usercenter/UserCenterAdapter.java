package com.galratro.core.usercenter;

import com.galratro.core.UnionSDK;
import com.galratro.core.utils.UiUtil;

/**
 * Opens the user-centre panel on the activity in front.
 */
public class UserCenterAdapter {

    public void showFloatWindowDetail() {
        UnionSDK.getInstance().getReflex().invokeUserCenter(UiUtil.getGlobleActivity());
    }
}
