/*
 * Receives WeChat's callback intent and hands it to the API object from UnionApplication, which
 * calls onReq or onResp on this activity. Only an authorisation response whose state is
 * "zk_sdk_wechat" is acted on. Its code goes to AccountManager.wechatLogin, and the result reaches
 * UnionSDK.sLoginInnerCallback the same way the other logins do. A refused or cancelled
 * authorisation is only toasted and is not reported to that callback.
 */
package com.galratro.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galratro.core.UnionApplication;
import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.utils.UiUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Where WeChat answers the app (it opens <package>.wxapi.WXEntryActivity). A granted login of the
 * login screen ("zk_sdk_wechat") is sent to the server and reaches the game like the other logins,
 * closing the login screen; a refused or cancelled one shows its message. Every answer closes this
 * activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent dispatches the WeChat answer to onReq or onResp below.
        UnionApplication.getAPI().handleIntent(getIntent(), this);
        // The activity has no UI and closes straight away; the login request's callback can still
        // run after that.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Shares, or logins started with a different state, fall through silently.
        if (!(resp instanceof SendAuth.Resp) || !"zk_sdk_wechat".equals(((SendAuth.Resp) resp).state)) {
            return;
        }
        final Context context = getApplicationContext();
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            // errStr is used when WeChat supplies one; otherwise ERR_USER_CANCEL gives 微信登录已取消 and
            // any other code gives 微信授权失败.
            UiUtil.showShortToastOnUiThread(context, !TextUtils.isEmpty(resp.errStr) ? resp.errStr
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "微信登录已取消" : "微信授权失败");
            return;
        }
        // The one-time auth code from WeChat is sent to the server in exchange for a login.
        new AccountManager().wechatLogin(this, ((SendAuth.Resp) resp).code, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                if (UnionSDK.sLoginInnerCallback != null) {
                    UnionSDK.sLoginInnerCallback.onSuccess(response);
                }
                // The login screen is closed through the activity SdkInfoV2 holds; when none is
                // held, nothing more happens.
                Activity loginActivity = SdkInfoV2.getInstance().getLoginActivity();
                if (loginActivity != null) {
                    loginActivity.finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                // The failure is both toasted and passed to the game's login callback.
                UiUtil.showShortToastOnUiThread(context, msg);
                if (UnionSDK.sLoginInnerCallback != null) {
                    UnionSDK.sLoginInnerCallback.onFailure(msg);
                }
            }
        });
    }
}
