package com.galratro.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.interfaces.UnionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form posts with OkHttp. post() answers on OkHttp's thread; postServer() talks to the SDK's own
 * server and answers its UnionCallBack on the main thread.
 */
public class HttpUtil {
    private static volatile HttpUtil instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpUtil getInstance() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The text a parameter value is sent (and signed) as: a map as JSON text, anything else as
     * String.valueOf. Null values are not sent.
     */
    public static String toText(Object value) {
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value).toString();
        }
        return String.valueOf(value);
    }

    public void post(String url, Map<String, Object> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                body.add(entry.getKey(), toText(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Posts the signed params to ZK_SERVER_URL + path and reads {"ret":1,"msg":..,"data":{..}}:
     * ret 1 gives data (empty when absent), anything else or a network error gives the message.
     */
    public void postServer(String path, Map<String, Object> params, final UnionCallBack<JSONObject> callBack) {
        post(SdkInfo.getInstance().getServerUrl() + path, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("===HttpUtil " + path + " " + e);
                answer(callBack, null, "网络连接失败，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogUtil.d("===HttpUtil", path + " " + body);
                try {
                    JSONObject object = new JSONObject(body);
                    if (object.optInt("ret") == 1) {
                        JSONObject data = object.optJSONObject("data");
                        answer(callBack, data == null ? new JSONObject() : data, null);
                    } else {
                        answer(callBack, null, object.optString("msg", "请求失败"));
                    }
                } catch (JSONException e) {
                    answer(callBack, null, "服务器返回异常(" + response.code() + ")");
                }
            }
        });
    }

    private void answer(final UnionCallBack<JSONObject> callBack, final JSONObject data, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onFailure(msg);
                }
            }
        });
    }
}
