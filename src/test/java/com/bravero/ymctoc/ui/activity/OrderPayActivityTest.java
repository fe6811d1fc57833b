/*
 * Exercises OrderPayActivity for an unpaid single order. payScreen() opens the screen and waits
 * for the pay info, and payWith() ticks a method by its label and confirms. The first test lets
 * both the Alipay and the WeChat paths fail and checks that the order stays unpaid with no page
 * opened. The second calls PayTask.payNextForTest so the next Alipay payment succeeds, then
 * follows the app to OrderPaySuccessActivity and waits for the stored order to move to
 * READY_TO_SEND_GOODS.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.Payment;
import com.bravero.ymctoc.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

    static OrderPayActivity payScreen(Payment payment) {
        // go_to_order is set to true. The confirm button turning visible is taken as the sign that
        // the amount and methods have loaded.
        Intent intent = new Intent().putExtra("order_payment_obj", payment).putExtra("go_to_order", true);
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
        TestSupport.waitFor("the pay info", () -> pay.findViewById(R.id.confirm_btn).getVisibility() == View.VISIBLE);
        return pay;
    }

    /** Ticks the pay method of that name and taps pay. */
    static void payWith(OrderPayActivity pay, String method) {
        // Names and checkboxes are gathered from the same tree in the same order and paired by
        // index, so both lists must be the same length. Every matching name ticks its box; if
        // nothing matches, no box is ticked but the confirm button is still tapped.
        List<View> names = Deals.all(pay.findViewById(R.id.linearlayout), R.id.pay_type_name);
        List<View> boxes = Deals.all(pay.findViewById(R.id.linearlayout), R.id.pay_type_checkbox);
        for (int i = 0; i < names.size(); i++) {
            if (((TextView) names.get(i)).getText().toString().equals(method)) {
                boxes.get(i).performClick();
            }
        }
        Deals.later();
        pay.findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void theAmountAndMethodsShowAndAProviderPaymentLeavesTheOrderUnpaid() {
        String seller = Deals.user("13830010031");
        Map<String, Object> bike = Deals.product(seller, "二手单车", 150, 1);
        Deals.user("13830010032");
        Deals.address("赵六", "13830010032");
        Payment payment = Deals.order(bike, 1);

        OrderPayActivity pay = payScreen(payment);
        String shown = Deals.texts(pay.getWindow().getDecorView());
        assertTrue(shown, shown.contains("应付金额|") && shown.contains("¥150|"));
        assertTrue(shown, shown.contains("微信支付") && shown.contains("支付宝支付") && shown.contains("分期付款"));

        payWith(pay, "支付宝支付");
        // Without payNextForTest the Alipay call ends in the failure toast.
        TestSupport.waitFor("the payment's end", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the latest toast so the next wait cannot pass on the first attempt's failure
        // text.
        ShadowToast.reset();
        payWith(pay, "微信支付");
        // WeChat (a stand-in) answers through the app's pay entry screen: nothing was paid.
        TestSupport.waitFor("WeChat's answer", () -> shadowOf(pay).peekNextStartedActivity() != null);
        // Consumes the started intent so the null check at the end sees only what came after it.
        Intent weChat = shadowOf(pay).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), weChat.getComponent().getClassName());
        // Building WXPayEntryActivity from the intent the pay screen started delivers WeChat's
        // answer, which again ends in the failure toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, weChat).setup();
        TestSupport.waitFor("the payment's end", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // The stored order is still READY_TO_PAY, and no further screen (such as the paid page)
        // was started.
        assertEquals("READY_TO_PAY", Deals.store().get("orders", payment.getOrders().get(0).id).get("state"));
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void aPaymentThatTheTestLetsThroughReachesThePaidPageAndPaysTheOrder() {
        String seller = Deals.user("13870010001");
        Map<String, Object> lens = Deals.product(seller, "镜头", 60, 1);
        Deals.user("13870010002");
        Deals.address("钱七", "13870010002");
        Payment payment = Deals.order(lens, 1);
        OrderPayActivity pay = payScreen(payment);

        // Must come before payWith, so that the Alipay call it triggers is the one let through.
        PayTask.payNextForTest();
        payWith(pay, "支付宝支付");
        // Deals.settle runs inside the loop so that pending pay callbacks run before each check
        // for a started screen.
        TestSupport.waitFor("the paid page", () -> {
            Deals.settle();
            return shadowOf(pay).peekNextStartedActivity() != null;
        });
        Intent paid = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderPaySuccessActivity.class.getName(), paid.getComponent().getClassName());
        OrderPaySuccessActivity page = Robolectric.buildActivity(OrderPaySuccessActivity.class, paid).setup().get();
        String shown = Deals.texts(page.getWindow().getDecorView());
        // One order and an actual payment of ¥60.0, the lens price times quantity 1.
        assertTrue(shown, shown.contains("共1个订单") && shown.contains("实付金额¥60.0"));
        Map<String, Object> order = Deals.store().get("orders", payment.getOrders().get(0).id);
        // The store map is polled, because the state change to READY_TO_SEND_GOODS can arrive
        // after the page shows.
        TestSupport.waitFor("the paid order", () -> "READY_TO_SEND_GOODS".equals(order.get("state")));
    }
}
