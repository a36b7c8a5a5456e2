// Stand-in for the maker's channel library class com.zk.chameleon.server.login.LoginResponse
// (not served by any registry): the back end's answer to a channel (TapTap) login.
package com.zk.chameleon.server.login;

public class LoginResponse {
    private final String authorizeCode;
    private final String unionUserAccount;
    private final String unionUserId;
    private final String accessToken;

    public LoginResponse(String authorizeCode, String unionUserAccount, String unionUserId, String accessToken) {
        this.authorizeCode = authorizeCode;
        this.unionUserAccount = unionUserAccount;
        this.unionUserId = unionUserId;
        this.accessToken = accessToken;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public String getUnionUserAccount() {
        return unionUserAccount;
    }

    public String getUnion_user_id() {
        return unionUserId;
    }

    public String getAccess_token() {
        return accessToken;
    }
}
