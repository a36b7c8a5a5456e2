/*
 * Process-wide holder of the current user, read and replaced through a lazily created singleton;
 * setting null marks nobody logged in.
 */
package com.galratro.core.usercenter;

import com.galratro.core.common.bean.UnionUserInfo;

/**
 * Holds the logged-in user; null when nobody is logged in.
 */
public class UserManager {
    private static volatile UserManager instance;
    /**
     * volatile so that a user set on one thread, such as in a network callback, is seen by reads
     * on another.
     */
    private volatile UnionUserInfo userInfo;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public UnionUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
