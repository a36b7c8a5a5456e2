package com.galratro.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.HttpUtil;
import com.galratro.testing.Await;
import com.galratro.testing.ServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/** The sign rule, and the stand-in server accepting the client's sign and refusing a wrong one. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void signIsMd5OfSortedPairsAndAppKeyAndTheServerChecksIt() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("b", 2);
        params.put("a", "x");
        params.put("c", null);
        assertEquals(md5("a=x&b=2local-app-key"), ServiceInfo.getSign(params));

        // The client's own sign passes, with a nested map signed as it is sent.
        Map<String, Object> login = ServiceInfo.getServerPublicParamsV2(null);
        login.put("auth_type", "taptapGame");
        Map<String, Object> authInfo = new HashMap<>();
        authInfo.put("app_id", "taptap_local_client");
        authInfo.put("token", "kid-1");
        authInfo.put("key", "mac-1");
        login.put("auth_info", authInfo);
        String[] ok = post("user/auth_login", ServiceInfo.putSignV2(login));
        assertTrue(ok[1], ok[0] != null && ok[0].contains("openid"));

        // A value changed after signing is refused.
        Map<String, Object> tampered = ServiceInfo.putSignV2(ServiceInfo.getServerPublicParamsV2(null));
        tampered.put("device_id", "another-device");
        String[] refused = post("user/register_info", tampered);
        assertEquals("签名错误", refused[1]);
    }

    /** {data text or null, failure message or null}; asserts the answer came on the main thread. */
    private static String[] post(String path, Map<String, Object> params) {
        String[] result = new String[2];
        boolean[] onMain = new boolean[1];
        HttpUtil.getInstance().postServer(path, params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                result[0] = data.toString();
            }

            @Override
            public void onFailure(String msg) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                result[1] = msg;
            }
        });
        Await.until(path, () -> result[0] != null || result[1] != null);
        assertTrue(onMain[0]);
        return result;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
