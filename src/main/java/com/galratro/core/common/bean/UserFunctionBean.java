package com.galratro.core.common.bean;

/**
 * One row of the user centre or the welfare list (Gson target).
 */
public class UserFunctionBean {
    private String title;
    private String url;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
