package com.galratro.core.interfaces;

import android.content.Context;

import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;

/**
 * The UI side of the SDK, created by class name and driven by UnionSDK.
 */
public interface IReflex {
    void invokeMain(Context context, UserInfo userInfo);

    void invokePay(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo, String token);

    void invokeExit(Context context);

    void invokeUserCenter(Context context);
}
