/*
 * Drives the buyer-rates-seller flow end to end on Robolectric. An order is paid between two users
 * and moved to the complete state. The buyer rates it from the rating screen, then the seller
 * reads and answers the rating from the rating list. The second test calls the rating API directly
 * on an order left unfinished and expects the server's refusal message through the failure
 * callback. Each step depends on the shared Deals store and on which user is logged in at that
 * moment.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.OrderRateApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RateSellerActivityTest {

    @Test
    public void theBuyersRatingShowsOnTheSellerAndTheSellerAnswers() {
        Order order = WriteLogisticActivityTest.paidOrder("13830010081", "13830010082", "黑胶唱片");
        // The seller's id is read from the stored order because the rating list below is opened by
        // user id.
        String sellerId = (String) Deals.store().get("orders", order.id).get("sellerId");
        // The state is forced to complete before the buyer logs in, because the second test shows
        // that an unfinished order is refused.
        Deals.setState(order.id, "ORDER_COMPLETE");
        Deals.loginAs("13830010082");

        RateSellerActivity rate = Robolectric.buildActivity(RateSellerActivity.class,
                new Intent().putExtra("order", order)).setup().get();
        ((EditText) rate.findViewById(R.id.edt_rate_content)).setText("唱片很新，卖家发货快");
        rate.findViewById(R.id.btn_commit).performClick();
        TestSupport.waitFor("the rating", rate::isFinishing);
        Map<String, Object> seller = Deals.store().get("users", sellerId);
        assertEquals(1, ((Number) ((Map<?, ?>) seller.get("goodEvaluate")).get("count")).intValue());

        Deals.loginAs("13830010081");
        RateListActivity list = Robolectric.buildActivity(RateListActivity.class,
                new Intent().putExtra("userId", sellerId).putExtra("evaluable", true)).setup().get();
        // Deals.settle() runs inside the poll, so each check sees the list after pending work has
        // run; a single check right after setup could miss the loaded rating.
        TestSupport.waitFor("the rating on the seller", () -> {
            Deals.settle();
            return Deals.texts(list.getWindow().getDecorView()).contains("唱片很新，卖家发货快");
        });
        assertTrue(Deals.texts(list.getWindow().getDecorView()).contains("好评"));
        Deals.withText(list.getWindow().getDecorView(), "回复").performClick();
        // The reply screen is built from the intent the list really started, and that same intent
        // goes to receiveResult below so the list can match the result to its request.
        Intent replyIntent = shadowOf(list).getNextStartedActivity();
        RateSellerReplyActivity reply = Robolectric.buildActivity(RateSellerReplyActivity.class, replyIntent).setup().get();
        ((EditText) reply.findViewById(R.id.edt_reply_content)).setText("谢谢惠顾");
        reply.findViewById(R.id.tv_reply_commit).performClick();
        TestSupport.waitFor("the reply", reply::isFinishing);
        // The reply screen's result is handed back by hand, because the list only shows the
        // seller's answer after it receives that result.
        shadowOf(list).receiveResult(replyIntent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        Deals.settle();
        assertTrue(Deals.texts(list.getWindow().getDecorView()).contains("卖家回复：谢谢惠顾"));
    }

    @Test
    public void anOrderNotFinishedCannotBeRated() {
        Order order = WriteLogisticActivityTest.paidOrder("13830010083", "13830010084", "磁带");
        Deals.loginAs("13830010084");
        // A one-element array lets the anonymous callback store the message, since captured locals
        // must be effectively final; waitFor polls it until it is non-null.
        final String[] refused = new String[1];
        OrderRateApis.rateSeller(order.id, "[{\"rate\":1,\"content\":\"好\"}]", new com.bravero.ymsdk.net.callback.ResponseCallbackImpl<BaseResponse>() {
            @Override
            public void onFailed(Throwable t, int code) {
                refused[0] = t.getMessage();
            }
        });
        TestSupport.waitFor("the refusal", () -> refused[0] != null);
        assertEquals("交易完成后才能评价", refused[0]);
    }
}
