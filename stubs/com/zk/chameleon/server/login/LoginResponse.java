// Stand-in for the maker's channel library class com.zk.chameleon.server.login.LoginResponse
// (not served by any registry): the back end's answer to a channel (TapTap) login.
package com.zk.chameleon.server.login;

public class LoginResponse {
    private final String authorizeCode;
    private final String unionUserAccount;

    public LoginResponse(String authorizeCode, String unionUserAccount) {
        this.authorizeCode = authorizeCode;
        this.unionUserAccount = unionUserAccount;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public String getUnionUserAccount() {
        return unionUserAccount;
    }
}
