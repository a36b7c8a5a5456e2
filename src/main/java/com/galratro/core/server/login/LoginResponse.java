package com.galratro.core.server.login;

/**
 * The server's answer to a login (Gson target of its "data"): the user, the access token for
 * later requests, the login token (kept as the stored secret of phone logins and checked for a
 * ban) and the channel's authorize code.
 */
public class LoginResponse {
    private String login_token;
    private String union_user_id;
    private String access_token;
    private String union_user_account;
    private String authorize_code;

    public String getLogin_token() {
        return login_token;
    }

    public String getUnion_user_id() {
        return union_user_id;
    }

    public void setUnion_user_id(String union_user_id) {
        this.union_user_id = union_user_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUnionUserAccount() {
        return union_user_account;
    }

    public void setUnionUserAccount(String unionUserAccount) {
        this.union_user_account = unionUserAccount;
    }

    public String getAuthorizeCode() {
        return authorize_code;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorize_code = authorizeCode;
    }
}
