package com.galratro.newui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.game.GameActivity;
import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.res.UIManager;
import com.galratro.testing.Await;
import com.galratro.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    @Rule public ServerRule server = new ServerRule();

    @Test
    public void payShowsTheOrderAndReportsItUnpaid() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        PayInfo payInfo = new PayInfo();
        payInfo.setCp_order_id("cp-1");
        payInfo.setProduct_id("gem_60");
        payInfo.setProduct_name("60 宝石");
        payInfo.setAmount(600);
        UnionSDK.getInstance().pay(game, payInfo);

        Intent[] started = new Intent[1];
        Await.until("PayActivity", () -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(PayActivity.class.getName(), started[0].getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started[0]).setup().get();
        assertEquals("60 宝石", ((TextView) pay.findViewById(UIManager.getID(pay, "zk_pay_product_name"))).getText().toString());
        assertEquals("¥6.00", ((TextView) pay.findViewById(UIManager.getID(pay, "zk_pay_amount"))).getText().toString());
        RadioGroup types = pay.findViewById(UIManager.getID(pay, "zk_pay_types"));
        assertTrue(types.getChildCount() > 0);
        assertEquals(types.getChildAt(0).getId(), types.getCheckedRadioButtonId());

        pay.findViewById(UIManager.getID(pay, "zk_pay_btn")).performClick();
        Await.until("unpaid toast and close", () -> pay.isFinishing() && "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.server().unpaidOrders());
    }
}
