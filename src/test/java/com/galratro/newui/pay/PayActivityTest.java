/*
 * Pays as the session's player and follows the order from SDK call to result: pay() places the
 * order on the server and starts PayActivity. The activity shows the product, amount and pay
 * types, and paying ends in the unpaid toast, because the server never marks an order paid.
 */
package com.galratro.newui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.galratro.core.UnionSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.newui.floatview.UcSession;
import com.galratro.testing.Await;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The logged-in player pays: the order is placed on the server, shown, and stays unpaid. */
public class PayActivityTest extends UcSession {

    @Test
    public void payShowsTheOrderAndReportsItUnpaid() {
        PayInfo payInfo = new PayInfo();
        payInfo.setCp_order_id("cp-1");
        payInfo.setProduct_id("gem_60");
        payInfo.setProduct_name("60 宝石");
        // 600 is shown as "¥6.00", so the amount counts hundredths of a yuan.
        payInfo.setAmount(600);
        UnionSDK.getInstance().pay(game, payInfo);

        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it polled; the activity starts only after the
        // order answer arrives.
        Await.until("PayActivity", () -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(PayActivity.class.getName(), started[0].getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started[0]).setup().get();
        assertEquals("60 宝石", text(pay.getWindow().getDecorView(), "zk_pay_product_name"));
        assertEquals("¥6.00", text(pay.getWindow().getDecorView(), "zk_pay_amount"));
        RadioGroup types = find(pay, "zk_pay_types");
        assertTrue(types.getChildCount() > 0);
        // The first pay type the order offers is checked by default.
        assertEquals(types.getChildAt(0).getId(), types.getCheckedRadioButtonId());

        find(pay, "zk_pay_btn").performClick();
        // The pay answer always has status "unpaid", so the activity toasts and finishes; both are
        // polled because they follow an HTTP answer.
        Await.until("unpaid toast and close", () -> pay.isFinishing() && "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
    }
}
