// Stand-in for TapTap SDK v4 login, com.taptap.sdk.login.TapTapLogin (not served by any registry):
// a plain sign-in service that signs the player in at once. The first sign-in on a device makes up
// a TapTap user (its access token), kept on the device so that later sign-ins are the same user.
package com.taptap.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;

import java.util.UUID;

public class TapTapLogin {
    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        SharedPreferences device = activity.getSharedPreferences("taptap_login", Context.MODE_PRIVATE);
        if (!device.contains("kid")) {
            device.edit().putString("kid", "kid-" + UUID.randomUUID().toString().replace("-", ""))
                    .putString("mac_key", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        callback.onSuccess(new TapTapAccount(new AccessToken(device.getString("kid", null), device.getString("mac_key", null))));
    }
}
