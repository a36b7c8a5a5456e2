package com.galratro.core.server.login;

import org.json.JSONObject;

/**
 * The server's answer to a login: the user, the access token for later requests, the login token
 * (kept as the stored secret of phone logins and checked for a ban) and the channel's authorize
 * code.
 */
public class LoginResponse {
    private String login_token;
    private String union_user_id;
    private String access_token;
    private String unionUserAccount;
    private String authorizeCode;

    /**
     * From the "data" of a login answer.
     */
    public static LoginResponse fromJson(JSONObject data) {
        LoginResponse response = new LoginResponse();
        response.login_token = data.optString("login_token");
        response.union_user_id = data.optString("union_user_id");
        response.access_token = data.optString("access_token");
        response.unionUserAccount = data.optString("union_user_account");
        response.authorizeCode = data.optString("authorize_code");
        return response;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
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
        return unionUserAccount;
    }

    public void setUnionUserAccount(String unionUserAccount) {
        this.unionUserAccount = unionUserAccount;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }
}
