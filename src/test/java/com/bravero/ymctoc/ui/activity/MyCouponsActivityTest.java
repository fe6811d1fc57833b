/*
 * Exchanges a coupon code on the coupons screen and follows the coupon into checkout. An unknown
 * code is refused with a toast, while the valid one adds a coupon for 20 off a 100 minimum to the
 * unused tab. The buyer then opens checkout for two products of one seller, one priced below the
 * minimum and one above it. The order built from the dearer product is paid at the reduced sum,
 * and the buyer's stored coupon turns USED.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyCouponsActivityTest {

    /**
     * Types the code and clicks exchange; the answer arrives later, through a toast and the
     * refreshed list.
     */
    private static void exchange(MyCouponsActivity coupons, String code) {
        ((EditText) coupons.findViewById(R.id.edt_exchange_code)).setText(code);
        Deals.later();
        coupons.findViewById(R.id.btn_exchange).performClick();
    }

    @Test
    public void aValidCodeAddsACouponThatLowersTheCheckoutTotal() {
        String seller = Deals.user("13830010101");
        Map<String, Object> chair = Deals.product(seller, "人体工学椅", 150, 1);
        Map<String, Object> cup = Deals.product(seller, "马克杯", 80, 1);
        Deals.user("13830010102");
        Deals.address("吴十", "13830010102");

        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
        // Settles pending work of the screen's first load before any exchange is sent.
        Deals.settle();
        exchange(coupons, "WRONG1");
        TestSupport.waitFor("the refusal", () -> "兑换码不存在，请检查后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        exchange(coupons, "new20");
        // The screen is settled again on each try, since the list changes only after the exchange
        // answers.
        TestSupport.waitFor("the coupon", () -> {
            Deals.settle();
            return Deals.texts(coupons.getWindow().getDecorView()).contains("满100元可用");
        });
        assertEquals("兑换成功，获得满100减20", ShadowToast.getTextOfLatestToast());
        assertTrue(Deals.texts(coupons.getWindow().getDecorView()).contains("未使用 (1)"));

        // An order under the coupon's minimum does not get it.
        OrderConfirmActivity small = OrderConfirmActivityTest.buyNow(cup, 1);
        assertEquals(View.GONE, small.findViewById(R.id.order_coupon_layout).getVisibility());

        // 150 passes the 100 minimum, so the coupon applies and the shown total is 150 - 20 =
        // 130.00.
        OrderConfirmActivity confirm = OrderConfirmActivityTest.buyNow(chair, 1);
        String shown = Deals.texts(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("优惠券|满100减20") && shown.contains("实付款：|¥130.00"));
        confirm.findViewById(R.id.order_confirm_btn).performClick();
        TestSupport.waitFor("the order", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        Payment payment = (Payment) pay.getSerializableExtra("order_payment_obj");
        // The Payment handed to the pay screen carries the discounted sum, not the product price.
        assertEquals(130.0, payment.paySum, 0.001);
        Map<String, Object> coupon = null;
        // Picks the coupon owned by the order's buyer. With several matches the last one wins;
        // with none, coupon stays null and the assertion below fails with a NullPointerException.
        for (Map<String, Object> each : Deals.store().all("coupons")) {
            if (Deals.store().get("orders", payment.getOrders().get(0).id).get("buyerId").equals(each.get("userId"))) {
                coupon = each;
            }
        }
        assertEquals("USED", coupon.get("status"));
    }
}
