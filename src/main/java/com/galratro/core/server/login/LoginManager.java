package com.galratro.core.server.login;

import android.app.Activity;

import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.utils.HttpUtil;
import com.galratro.newui.dialog.CommonH5Tip;

import java.util.Map;

/**
 * Login-time checks: the account ban, and the red-packet campaign on the login screens.
 */
public class LoginManager {
    /** Title of the campaign page in the init config's H5 pages. */
    private static final String RED_PACKAGE_TITLE = "红包活动";

    private static volatile LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the red-packet campaign page over the login screen when the init config names one;
     * otherwise nothing.
     */
    public static void setActivityRedPackage(Activity activity) {
        if (SdkServiceInfoManager.getInstance().getH5Url(RED_PACKAGE_TITLE) != null) {
            CommonH5Tip.show(activity, RED_PACKAGE_TITLE, "");
        }
    }

    /**
     * Asks the server whether the account of this login token is banned: onSuccess when it is
     * not, onFailure with the server's message when it is (or the check fails). Answers on the
     * main thread.
     */
    public void checkLoginBan(Activity activity, String loginToken, final UnionCallBack callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParamsV2(activity);
        params.put("login_token", loginToken);
        HttpUtil.getInstance().postServer("user/check_ban", ServiceInfo.putSignV2(params), callBack);
    }
}
