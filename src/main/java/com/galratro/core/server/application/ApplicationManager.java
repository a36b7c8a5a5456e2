package com.galratro.core.server.application;

import android.content.Context;

import com.galratro.core.common.bean.FeedbackInfo;
import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.utils.GsonUtil;
import com.galratro.core.utils.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app-level requests: the update check and the init config. Answers come on the main thread.
 */
public class ApplicationManager {

    /**
     * onSuccess gets {"tips", "url", "type"} (type 0 none, 1 forced, other > 0 optional).
     */
    @SuppressWarnings("unchecked")
    public void updateApplication(Context context, UnionCallBack callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParamsV2(context);
        HttpUtil.getInstance().postServer("sdk/update", ServiceInfo.putSignV2(params), callBack);
    }

    /**
     * Fetches the init config, keeps its switches in SdkInfoV2 and its customer-service info and
     * H5 pages in SdkServiceInfoManager, then hands the config on.
     */
    public void initConfig(Context context, final UnionCallBack<JSONObject> callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParamsV2(context);
        HttpUtil.getInstance().postServer("sdk/init", ServiceInfo.putSignV2(params), new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                SdkInfoV2.getInstance().setDisableFunc(data.optString("disable_func", "0"));
                SdkInfoV2.getInstance().setWxLoginFunc(data.optBoolean("wx_login"));
                SdkServiceInfoManager.getInstance().setFeedbackInfo(GsonUtil.getJsonObject(data.optString("feedback"), FeedbackInfo.class));
                Map<String, String> pages = new HashMap<>();
                JSONObject h5Pages = data.optJSONObject("h5_pages");
                Iterator<String> titles = h5Pages.keys();
                while (titles.hasNext()) {
                    String title = titles.next();
                    pages.put(title, h5Pages.optString(title));
                }
                SdkServiceInfoManager.getInstance().setH5Pages(pages);
                callBack.onSuccess(data);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }
}
