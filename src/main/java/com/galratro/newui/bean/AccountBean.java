/*
 * Plain holder pairing an int icon with an account string; seName is the account setter, and the
 * no-argument constructor leaves the icon 0 and the account null.
 */
package com.galratro.newui.bean;

public class AccountBean {
    private int mIcon;
    private String mAccount;


    public AccountBean() {

    }

    public AccountBean(int mIcon, String mAccount) {
        this.mIcon = mIcon;
        this.mAccount = mAccount;
    }

    public int getmIcon() {
        return mIcon;
    }

    public String getmAccount() {
        return mAccount;
    }

    public void setmIcon(int icon) {
        mIcon = icon;
    }

    public void seName(String mAccount) {
        this.mAccount = mAccount;
    }

}
