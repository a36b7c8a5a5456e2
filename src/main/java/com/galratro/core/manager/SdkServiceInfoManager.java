/*
 * Process-wide holder for the service info taken from the init config, reached through a lazily
 * created singleton. It holds a feedback bean and a map from page title to H5 URL; each setter
 * replaces its value whole, and the getters read it back.
 */
package com.galratro.core.manager;

import com.galratro.core.common.bean.FeedbackInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Service information from the init config: customer-service contacts and the H5 pages by title.
 */
public class SdkServiceInfoManager {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile SdkServiceInfoManager instance;

    private FeedbackInfo feedbackInfo;
    private Map<String, String> h5Pages = new HashMap<>();

    public static SdkServiceInfoManager getInstance() {
        if (instance == null) {
            synchronized (SdkServiceInfoManager.class) {
                if (instance == null) {
                    instance = new SdkServiceInfoManager();
                }
            }
        }
        return instance;
    }

    public FeedbackInfo getFeedbackInfo() {
        return feedbackInfo;
    }

    public void setFeedbackInfo(FeedbackInfo feedbackInfo) {
        this.feedbackInfo = feedbackInfo;
    }

    public void setH5Pages(Map<String, String> titleToUrl) {
        // Keeps the caller's map itself, so later changes to that map show through getH5Url.
        h5Pages = titleToUrl;
    }

    public String getH5Url(String title) {
        return h5Pages.get(title);
    }
}
