/*
 * Follows orders through the detail screen, using orders already paid through
 * WriteLogisticActivityTest.paidOrder and switching between buyer and seller with Deals.loginAs.
 * In the first test the buyer asks to cancel with a reason, the seller agrees, and the buyer
 * deletes the closed order from the list. In the second, receipt before shipping is refused, the
 * seller ships, the shipping time is moved back to allow one extension, and receipt completes the
 * order. The stored order map from Deals.store() is checked after each step, so the waits poll
 * that map as well as the screen text.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.OrderApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    /**
     * All visible texts of the detail screen, read again on every poll.
     */
    private static String detailText(OrderDetailActivity detail) {
        return Deals.texts(detail.getWindow().getDecorView());
    }

    @Test
    public void theBuyerCancelsAPaidOrderWithAReasonAndTheSellerAgrees() {
        Order order = WriteLogisticActivityTest.paidOrder("13830010071", "13830010072", "取消单台灯");
        Deals.loginAs("13830010072");
        OrderDetailActivity detail = OrderModifyPriceActivityTest.detail(order, "等待卖家发货");
        detail.findViewById(R.id.btn_cancel).performClick();
        Deals.dialogItem("卖家缺货");
        Deals.dialogButton("继续取消");
        TestSupport.waitFor("the request", () -> {
            Deals.settle();
            return detailText(detail).contains("买家申请取消订单");
        });
        Map<String, Object> stored = Deals.store().get("orders", order.id);
        assertEquals("卖家缺货", stored.get("cancelReason"));
        // A cancel request keeps the order awaiting shipping until the seller agrees; only the
        // reason is stored at this point.
        assertEquals("READY_TO_SEND_GOODS", stored.get("state"));

        Deals.loginAs("13830010071");
        OrderDetailActivity sellerDetail = OrderModifyPriceActivityTest.detail(order, "同意取消");
        Deals.withText(sellerDetail.getWindow().getDecorView(), "同意取消").performClick();
        Deals.dialogButton("确定");
        TestSupport.waitFor("the closed order", () -> {
            Deals.settle();
            return detailText(sellerDetail).contains("交易关闭");
        });
        // The same map fetched before is read again, so the store changed it in place.
        assertEquals("ORDER_CANCELED", stored.get("state"));

        // The buyer deletes the closed order: it leaves the buyer's list, not the seller's records.
        Deals.loginAs("13830010072");
        OrderListActivity list = OrderListActivityTest.list(true, "交易关闭");
        Deals.withText(list.findViewById(R.id.content_layout), "删除订单").performClick();
        Deals.dialogButton("确定");
        // Deletion only flags the order for the buyer; the record stays in the store.
        TestSupport.waitFor("the deletion", () -> Boolean.TRUE.equals(stored.get("deletedByBuyer")));
        TestSupport.waitFor("the shorter list", () -> {
            Deals.settle();
            return !Deals.texts(list.findViewById(R.id.content_layout)).contains("取消单台灯");
        });
        // Follows the first cart item to its product and reads its stored stock, which stands at 1
        // after the cancellation.
        assertEquals(1, ((Number) Deals.store().get("products", (String) ((Map<?, ?>) ((Map<?, ?>) ((java.util.List<?>) stored
                .get("shoppingCartItems")).get(0)).get("product")).get("id")).get("stockCount")).intValue());
    }

    @Test
    public void shippedThenReceivedTheOrderIsFinished() {
        Order order = WriteLogisticActivityTest.paidOrder("13830010073", "13830010074", "咖啡机");
        // One-element arrays let the anonymous callbacks hand results back to the test.
        final BaseResponse[] early = new BaseResponse[1];
        final String[] refused = new String[1];
        // Receipt before shipping is refused by the server.
        Deals.loginAs("13830010074");
        // Only onFailed is overridden, and it keeps the refusal message for the check below.
        OrderApis.confirmReceivedGoods(order.id, new ResponseCallbackImpl<BaseResponse>() {
            @Override
            public void onFailed(Throwable t, int code) {
                refused[0] = t.getMessage();
            }
        });
        TestSupport.waitFor("the refusal", () -> refused[0] != null);
        assertEquals("订单不是待收货状态", refused[0]);

        Deals.loginAs("13830010073");
        OrderApis.sendGoods(order.id, "顺丰速运", "SF1234567890", null, new ResponseCallbackImpl<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                early[0] = result;
            }
        });
        TestSupport.waitFor("the shipping", () -> early[0] != null);

        // Eight days later the buyer may extend the receiving time, once.
        Map<String, Object> stored = Deals.store().get("orders", order.id);
        // Moves the shipping time back by 8 × 24 × 3600 × 1000 = 691,200,000 ms, that is eight
        // days.
        stored.put("sentAt", ((Number) stored.get("sentAt")).longValue() - 8L * 24 * 3600 * 1000);
        Deals.loginAs("13830010074");
        OrderDetailActivity detail = OrderModifyPriceActivityTest.detail(order, "卖家已发货");
        assertTrue(detailText(detail).contains("顺丰速运 SF1234567890"));
        Deals.withText(detail.getWindow().getDecorView(), "延长收货").performClick();
        Deals.dialogButton("确定");
        // The extension is stored as 1, and the button then disappears from the reloaded detail,
        // so it can be used once.
        TestSupport.waitFor("the longer time", () -> Integer.valueOf(1).equals(stored.get("prolongReceiveGoods")));
        TestSupport.waitFor("the reloaded detail", () -> {
            Deals.settle();
            return !detailText(detail).contains("延长收货");
        });
        Deals.later();
        Deals.withText(detail.getWindow().getDecorView(), "确认收货").performClick();
        Deals.dialogButton("确定");
        TestSupport.waitFor("the finished order", () -> {
            Deals.settle();
            return detailText(detail).contains("交易成功");
        });
        // Receipt after shipping completes the order, and the detail then offers a review.
        assertEquals("ORDER_COMPLETE", Deals.store().get("orders", order.id).get("state"));
        assertTrue(detailText(detail), detailText(detail).contains("评价"));
    }
}
