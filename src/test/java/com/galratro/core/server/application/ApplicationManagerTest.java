package com.galratro.core.server.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galratro.core.common.bean.SdkInfoV2;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.testing.Await;
import com.galratro.testing.ServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void forgetTheConfig() {
        SdkInfoV2.getInstance().setDisableFunc(null);
        SdkInfoV2.getInstance().setWxLoginFunc(false);
        SdkServiceInfoManager.getInstance().setFeedbackInfo(null);
        SdkServiceInfoManager.getInstance().setH5Pages(new HashMap<String, String>());
    }

    @Test
    public void initConfigFillsTheSwitchesAndServiceInfo() {
        server.server().setInitConfig("disable_func", "1");
        server.server().setInitConfig("wx_login", false);
        JSONObject[] got = new JSONObject[1];
        new ApplicationManager().initConfig(RuntimeEnvironment.getApplication(), new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                got[0] = data;
            }

            @Override
            public void onFailure(String msg) {
                throw new AssertionError(msg);
            }
        });
        Await.until("init config", () -> got[0] != null);
        assertEquals("1", SdkInfoV2.getInstance().getDisableFunc());
        assertFalse(SdkInfoV2.getInstance().wxLoginFunc());
        assertEquals("400-000-0000", SdkServiceInfoManager.getInstance().getFeedbackInfo().getTel().get(0));
        assertTrue(SdkServiceInfoManager.getInstance().getH5Url("常见问题").endsWith("/h5/faq"));
    }
}
