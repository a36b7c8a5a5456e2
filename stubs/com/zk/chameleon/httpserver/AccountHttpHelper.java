// Stand-in for the maker's channel library class com.zk.chameleon.httpserver.AccountHttpHelper
// (not served by any registry): posts a signed channel login to the SDK's back end
// ("user/auth_login", through HttpUtil like the SDK's own requests, answering on the main thread)
// and keeps the channel openid it answers.
package com.zk.chameleon.httpserver;

import android.content.Context;

import com.galratro.core.utils.HttpUtil;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;

import org.json.JSONObject;

import java.util.Map;

public class AccountHttpHelper {
    private static final AccountHttpHelper INSTANCE = new AccountHttpHelper();

    private String openid;

    public static AccountHttpHelper getInstance() {
        return INSTANCE;
    }

    /** The channel openid of the login that succeeded last. */
    public String getUrserLoginOpenid() {
        return openid;
    }

    public void loginSdkV2(Context context, Map<String, Object> signedParams, final UnionCallBack<LoginResponse> callBack) {
        HttpUtil.getInstance().postServer("user/auth_login", signedParams, new com.galratro.core.interfaces.UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                openid = data.optString("openid");
                callBack.onSuccess(new LoginResponse(data.optString("authorize_code"), data.optString("union_user_account"),
                        data.optString("union_user_id"), data.optString("access_token")));
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }
}
