/*
 * Client side of the order and payment calls to the SDK server, shared through a lazily created
 * singleton. getPayConfig builds the public parameters plus user and product fields, signs them
 * and posts an order. The server's answer becomes intent extras for the caller's pay screen, and a
 * refusal becomes a toast. pay posts an order number and a pay type and hands the answer to the
 * caller.
 */
package com.galratro.core.server.pay;

import android.app.Activity;
import android.content.Intent;

import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.UiUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Orders and payments through the server's billing.
 */
public class PayManager {
    private static volatile PayManager instance;

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the order for payInfo on the server, then starts payActivityClass with the extras
     * "order_no", "product_name", "pay_types" (JSON array of {"type","name"}) and "amount" (fen).
     * A refused order is shown as a toast.
     */
    public void getPayConfig(final Activity activity, final Class<?> payActivityClass, UnionUserInfo unionUserInfo, PayInfo payInfo) {
        Map<String, Object> params = ServiceInfo.getServerPublicParamsV2(activity);
        // Without a user the order is still posted, only without access_token and union_user_id.
        if (unionUserInfo != null) {
            params.put("access_token", unionUserInfo.getAccess_token());
            params.put("union_user_id", unionUserInfo.getUnion_user_id());
        }
        params.put("cp_order_id", payInfo.getCp_order_id());
        params.put("product_id", payInfo.getProduct_id());
        params.put("product_name", payInfo.getProduct_name());
        params.put("role_id", payInfo.getRole_id());
        params.put("server_id", payInfo.getServer_id());
        // Null values stay in the map, but HttpUtil.post leaves them out of the form body.
        params.put("amount", payInfo.getAmount());
        HttpUtil.getInstance().postServer("pay/order", ServiceInfo.putSignV2(params), new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONArray payTypes = data.optJSONArray("pay_types");
                Intent intent = new Intent(activity, payActivityClass);
                intent.putExtra("order_no", data.optString("order_no"));
                intent.putExtra("product_name", data.optString("product_name"));
                // A missing array is sent as "[]", so the pay screen always gets parseable JSON
                // text.
                intent.putExtra("pay_types", payTypes == null ? "[]" : payTypes.toString());
                // optInt gives 0 when amount is missing or not a number.
                intent.putExtra("amount", data.optInt("amount"));
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(String msg) {
                // msg is either the server's own message or HttpUtil's text for a network or parse
                // error.
                UiUtil.showShortToastOnUiThread(activity, msg);
            }
        });
    }

    /**
     * Pays orderNo with payType through the billing stand-in; its answer's "status" says whether
     * the order is paid ("unpaid" here, always).
     */
    public void pay(String orderNo, String payType, UnionCallBack<JSONObject> callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParamsV2(null);
        params.put("order_no", orderNo);
        params.put("pay_type", payType);
        HttpUtil.getInstance().postServer("pay/pay", ServiceInfo.putSignV2(params), callBack);
    }
}
