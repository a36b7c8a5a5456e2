package com.galratro.newui.dialog;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.utils.UiUtil;

/**
 * Shows the H5 page that the init config names for activityType in an ActivityWebTip, with the
 * player's game role passed to the page.
 */
public class CommonH5Tip {

    public static void show(Context context, String activityType, String gameRole) {
        String url = SdkServiceInfoManager.getInstance().getH5Url(activityType);
        if (TextUtils.isEmpty(url)) {
            UiUtil.showShortToastOnUiThread(context, "活动暂未开放");
            return;
        }
        if (!TextUtils.isEmpty(gameRole)) {
            url = url + (url.contains("?") ? "&" : "?") + "game_role=" + Uri.encode(gameRole);
        }
        ActivityWebTip activityWebTip = new ActivityWebTip();
        activityWebTip.setContext(context);
        activityWebTip.setUrl(url);
        activityWebTip.show(((Activity) context).getFragmentManager(), "activity_web_tip");
    }
}
