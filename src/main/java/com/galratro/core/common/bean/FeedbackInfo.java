/*
 * A read-only holder that Gson fills from the init config: lists of phone and QQ contacts, a web
 * customer-service page and the hours text. Any field absent from the answer stays null.
 */
package com.galratro.core.common.bean;

import java.util.List;

/**
 * Customer-service contacts from the init config (Gson target).
 */
public class FeedbackInfo {
    private List<String> tel;
    private List<String> qq;
    private String h5kf_url;
    private String time_range;

    public List<String> getTel() {
        return tel;
    }

    public List<String> getQq() {
        return qq;
    }

    public String getH5kf_url() {
        return h5kf_url;
    }

    public String getTime_range() {
        return time_range;
    }
}
