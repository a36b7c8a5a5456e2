// Stand-in for TapTap SDK v4 login, com.taptap.sdk.login.TapTapLogin (not served by any registry):
// a plain sign-in service that signs the player in at once with a made-up access token.
package com.taptap.sdk.login;

import android.app.Activity;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;

import java.util.UUID;

public class TapTapLogin {
    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        String kid = "kid-" + UUID.randomUUID().toString().replace("-", "");
        String macKey = UUID.randomUUID().toString().replace("-", "");
        callback.onSuccess(new TapTapAccount(new AccessToken(kid, macKey)));
    }
}
