// Stand-in for TapTap SDK v4 login, com.taptap.sdk.login.TapTapAccount (not served by any registry):
// the signed-in account, carrying its access token.
package com.taptap.sdk.login;

public class TapTapAccount {
    private final AccessToken accessToken;

    public TapTapAccount(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
