/*
 * The user object that UnionSDK builds after a successful login from the server's user id, access
 * token and account. UnionSDK stores it in UserManager and hands it to the game; pay later reads
 * the access token from it.
 */
package com.galratro.core.common.bean;

/**
 * The logged-in user as the game sees it.
 */
public class UnionUserInfo {
    private String union_user_id;
    private String access_token;
    private String union_user_account;
    /**
     * UnionSDK's login does not set this field, so it keeps the default false there.
     */
    private boolean vip;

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

    public String getUnion_user_account() {
        return union_user_account;
    }

    public void setUnion_user_account(String union_user_account) {
        this.union_user_account = union_user_account;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
