// Stand-in for the maker's channel library class com.zk.chameleon.httpserver.AccountHttpHelper
// (not served by any registry): posts a signed channel login to the back end named by the
// application meta-data ZK_SERVER_URL ("user/auth_login") and keeps the channel openid it answers.
// Callbacks come on OkHttp's thread.
package com.zk.chameleon.httpserver;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AccountHttpHelper {
    private static final AccountHttpHelper INSTANCE = new AccountHttpHelper();

    private final OkHttpClient client = new OkHttpClient();
    private volatile String openid;

    public static AccountHttpHelper getInstance() {
        return INSTANCE;
    }

    /** The channel openid of the login that succeeded last. */
    public String getUrserLoginOpenid() {
        return openid;
    }

    /**
     * signedParams are sent as they were signed: maps as JSON text, other values as text, nulls
     * left out.
     */
    public void loginSdkV2(Context context, Map<String, Object> signedParams, final UnionCallBack<LoginResponse> callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : signedParams.entrySet()) {
            Object value = entry.getValue();
            if (value != null) {
                body.add(entry.getKey(), value instanceof Map ? new JSONObject((Map<?, ?>) value).toString() : String.valueOf(value));
            }
        }
        String url;
        try {
            url = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("ZK_SERVER_URL"));
        } catch (PackageManager.NameNotFoundException e) {
            callBack.onFailure(e.toString());
            return;
        }
        Request request = new Request.Builder().url(url + (url.endsWith("/") ? "" : "/") + "user/auth_login")
                .post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure("网络连接失败，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    JSONObject data = object.optJSONObject("data");
                    if (object.optInt("ret") != 1 || data == null) {
                        callBack.onFailure(object.optString("msg", "登录失败"));
                        return;
                    }
                    openid = data.optString("openid");
                    callBack.onSuccess(new LoginResponse(data.optString("authorize_code"), data.optString("union_user_account")));
                } catch (JSONException e) {
                    callBack.onFailure("服务器返回异常(" + response.code() + ")");
                }
            }
        });
    }
}
