/*
 * A payment screen fed entirely by its launching Intent: "order_no", "product_name", "amount" in
 * fen, and a JSON array string "pay_types". onCreate runs initView, initVariable and initListener
 * in one try, so a missing layout or view ends the activity with a long toast instead of a crash.
 * Each pay type becomes a RadioButton whose tag holds its type code. The pay button sends the
 * order number and the checked tag to PayManager.pay, and any status that comes back is toasted
 * before the screen finishes.
 */
package com.galratro.newui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.pay.PayManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.newui.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 支付页面：shows the order that PayManager created and its pay methods; paying asks PayManager for
 * the order's status, which the screen reports before it closes.
 */
public class PayActivity extends BaseActivity {
    private TextView mProductName;
    private TextView mAmount;
    private TextView mOrderNo;
    private RadioGroup mPayTypes;
    private Button mPayBtn;
    private Button mCancelBtn;
    /**
     * Kept for the pay request; it is also shown in the order number line.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            initView();
            initVariable();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message is appended to the toast, so the user sees the cause as well.
            UiUtil.showLongToastOnUiThread(this, "资源加载出现问题，请退出重试" + e.getMessage());
            finish();
        }
    }

    @Override
    protected void initView() {
        setContentView(UIManager.getLayout(this, "zk_newui_pay_activity"));
        mProductName = findViewById(UIManager.getID(this, "zk_pay_product_name"));
        mAmount = findViewById(UIManager.getID(this, "zk_pay_amount"));
        mOrderNo = findViewById(UIManager.getID(this, "zk_pay_order_no"));
        mPayTypes = findViewById(UIManager.getID(this, "zk_pay_types"));
        mPayBtn = findViewById(UIManager.getID(this, "zk_pay_btn"));
        mCancelBtn = findViewById(UIManager.getID(this, "zk_pay_cancel"));
    }

    @Override
    protected void initVariable() {
        orderNo = getIntent().getStringExtra("order_no");
        mProductName.setText(getIntent().getStringExtra("product_name"));
        // amount is in fen
        mAmount.setText(String.format(Locale.CHINA, "¥%.2f", getIntent().getIntExtra("amount", 0) / 100.0));
        mOrderNo.setText("订单号：" + orderNo);
        try {
            // A missing or malformed "pay_types" makes this throw; the catch only logs it and
            // keeps any buttons already added, so an empty group leads to the 请选择支付方式 toast on
            // pay.
            JSONArray payTypes = new JSONArray(getIntent().getStringExtra("pay_types"));
            for (int i = 0; i < payTypes.length(); i++) {
                JSONObject payType = payTypes.getJSONObject(i);
                RadioButton button = new RadioButton(this);
                // A generated id lets check() and findViewById find this dynamically created
                // button.
                button.setId(View.generateViewId());
                button.setText(payType.optString("name"));
                // The tag holds the type code that the pay click reads back and sends to
                // PayManager.
                button.setTag(payType.optString("type"));
                mPayTypes.addView(button);
                // The first pay type is preselected, so a non-empty list always has a checked
                // button.
                if (i == 0) {
                    mPayTypes.check(button.getId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, getCheckedRadioButtonId returns -1 (View.NO_ID), and
                // findViewById returns null for that id.
                View checked = findViewById(mPayTypes.getCheckedRadioButtonId());
                if (checked == null) {
                    UiUtil.showShortToast(PayActivity.this, "请选择支付方式");
                    return;
                }
                // Disabled while the request is pending, so a second tap cannot send the order
                // twice.
                mPayBtn.setEnabled(false);
                PayManager.getInstance().pay(orderNo, (String) checked.getTag(), new UnionCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        String status = data.optString("status");
                        // "unpaid" shows 订单未支付; any other status, for example "paid", shows
                        // 订单状态：paid. Every success closes the screen.
                        UiUtil.showShortToastOnUiThread(PayActivity.this, "unpaid".equals(status) ? "订单未支付" : "订单状态：" + status);
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure the screen stays open and the button is enabled again for
                        // another try.
                        mPayBtn.setEnabled(true);
                        UiUtil.showShortToastOnUiThread(PayActivity.this, msg);
                    }
                });
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
