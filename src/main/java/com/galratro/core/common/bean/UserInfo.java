package com.galratro.core.common.bean;

/**
 * What a login, registration or account screen sends: account, secrets, phone and tokens.
 * Stored accounts come back in this shape from UserDao, with the time they were last used.
 */
public class UserInfo {
    private String userAccount;
    private String password;
    private String telNum;
    private String loginToken;
    private String verifyCode;
    private String token;
    private String uid;
    private String unionEvent;
    private String newPassword;
    private long time;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUnionEvent() {
        return unionEvent;
    }

    public void setUnionEvent(String unionEvent) {
        this.unionEvent = unionEvent;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Set by the login and registration screens; no request sends it.
     */
    public void setRegister(boolean register) {
    }
}
