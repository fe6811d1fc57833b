/*
 * Tests the swap of one product for another between two users, driven through the screens on the
 * test server. The buyer picks one of their own products in SelPermuteActivity and confirms in
 * SurePermuteActivity, which opens a PermuteTalkActivity identified by a "permuteId" extra.
 * Logging in as the other user and rebuilding the talk screen switches sides, so both ends of the
 * talk are exercised with one server store. The first test ends at the checkout for the price
 * difference; the second checks that confirming without a network only shows a toast.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ListView;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.net.model.PermuteTalk;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PermuteTalkActivityTest {

    /**
     * A buyer picks one of their products to swap for a seller's, confirms, and the swap talk
     * opens; the seller opens the talk (as a swap push opens it) and agrees; the buyer then orders
     * the bicycle, paying what it costs beyond the guitar.
     */
    @Test
    public void swapOfferedAndAgreed() {
        TestSupport.server();
        // Talks.user returns the new user's id, which the swap screens need as the seller.
        String sellerId = Talks.user("13840010031");
        Map<String, Object> wanted = Talks.product(sellerId, "山地车", 800.0);
        String buyerId = Talks.user("13840010032");
        Talks.product(buyerId, "吉他", 500.0);

        Activity choose = pickMyFirstProduct(wanted, sellerId);
        // The price line shows 500, the buyer's guitar.
        assertEquals(choose.getString(R.string.order_confirm_sum, "500"),
                ((android.widget.TextView) choose.findViewById(R.id.permute_price_tv)).getText().toString());
        choose.findViewById(R.id.permute_next_btn).performClick();
        TestSupport.waitFor("the swap details", () -> shadowOf(choose).peekNextStartedActivity() != null);

        Activity sure = Robolectric.buildActivity(SurePermuteActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        Products.waitForText(sure, "吉他");
        sure.findViewById(R.id.sure_permute_btn).performClick();
        TestSupport.waitFor("the swap talk", () -> shadowOf(sure).peekNextStartedActivity() != null);
        Intent talk = shadowOf(sure).getNextStartedActivity();
        // The buyer's talk screen is built from the intent that SurePermuteActivity started. That
        // intent also carries the permuteId read later.
        Activity buyer = Robolectric.buildActivity(PermuteTalkActivity.class, talk).setup().get();
        Products.waitForText(buyer, "我想用我的宝贝和你置换");

        Talks.login("13840010031");
        // Opened with only the permuteId, as a swap push opens it, rather than the buyer's full
        // intent.
        Activity seller = Robolectric.buildActivity(PermuteTalkActivity.class, new Intent(RuntimeEnvironment.getApplication(), PermuteTalkActivity.class)
                .putExtra("permuteId", talk.getStringExtra("permuteId"))).setup().get();
        Products.waitForText(seller, "我想用我的宝贝和你置换");
        Talks.find(seller.getWindow().getDecorView(), "同意").performClick();
        ListView rows = ((PullToRefreshListView) seller.findViewById(R.id.permute_talk_listview)).getRefreshableView();
        // Waits until the newest talk entry reports SELLER_ACCEPT. last returns null until a
        // PermuteTalk row exists.
        TestSupport.waitFor("the agreement", () -> last(rows) != null && last(rows).permuteState == PermuteTalk.PermuteState.SELLER_ACCEPT);
        assertEquals("卖家同意了置换", last(rows).content);

        Talks.login("13840010032");
        // The buyer needs a shipping address before the checkout can start.
        Deals.address("买家", "13840010032");
        // A fresh screen for the buyer, built from the same intent, so the seller's agreement is
        // loaded from the server.
        Activity again = Robolectric.buildActivity(PermuteTalkActivity.class, talk).setup().get();
        ListView buyerRows = ((PullToRefreshListView) again.findViewById(R.id.permute_talk_listview)).getRefreshableView();
        TestSupport.waitFor("the talk", () -> last(buyerRows) != null && last(buyerRows).permuteState == PermuteTalk.PermuteState.SELLER_ACCEPT);
        // The adapter's count includes footer rows. Subtracting them and 1 gives the position of
        // the last talk row, the seller's agreement.
        int accepted = buyerRows.getAdapter().getCount() - 1 - buyerRows.getFooterViewsCount();
        // Builds the row through the adapter, as its button may not be laid out among the list's
        // children.
        android.view.View row = buyerRows.getAdapter().getView(accepted, null, buyerRows); // the row scrolled into view
        // Drains every intent already recorded, so the next one read is the one started by "确认下单".
        while (shadowOf(again).getNextStartedActivity() != null) {
            // the screens started before
        }
        Talks.find(row, "确认下单").performClick();
        TestSupport.waitFor("the checkout", () -> shadowOf(again).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(again).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        CheckoutResult checkout = (CheckoutResult) confirm.getSerializableExtra("order_confirm_obj");
        // The buyer pays 800 − 500 = 300, the bicycle's price beyond the guitar's.
        assertEquals(300.0, checkout.orders.get(0).shoppingCartItems.get(0).tradeSum, 0.001);
        assertEquals(300.0, OrderConfirmActivityTest.confirm(
                Robolectric.buildActivity(OrderConfirmActivity.class, confirm).setup().get()).paySum, 0.001);
    }

    /** A buyer without a network who confirms a swap is told so, and the swap screen stays. */
    @Test
    public void swapConfirmedWithoutNetworkSaysSo() {
        TestSupport.server();
        String sellerId = Talks.user("13840010033");
        Map<String, Object> wanted = Talks.product(sellerId, "电子琴", 600.0);
        String buyerId = Talks.user("13840010034");
        Talks.product(buyerId, "滑板", 200.0);

        Activity choose = pickMyFirstProduct(wanted, sellerId);
        choose.findViewById(R.id.permute_next_btn).performClick();
        TestSupport.waitFor("the swap details", () -> shadowOf(choose).peekNextStartedActivity() != null);
        Activity sure = Robolectric.buildActivity(SurePermuteActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        Products.waitForText(sure, "滑板");

        // Taking the network away only after SurePermuteActivity has loaded means only the confirm
        // tap meets the missing network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        sure.findViewById(R.id.sure_permute_btn).performClick();
        assertEquals(sure.getString(R.string.network_error), Steps.toast());
        assertFalse(sure.isFinishing());
    }

    /** The swap choice for the seller's product, with the buyer's first product picked. */
    private static Activity pickMyFirstProduct(Map<String, Object> wanted, String sellerId) {
        Activity choose = Robolectric.buildActivity(SelPermuteActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelPermuteActivity.class)
                .putExtra("productId", (String) wanted.get("id")).putExtra("sellerId", sellerId)).setup().get();
        GridView grid = ((PullToRefreshGridView) choose.findViewById(R.id.sel_permute_gridview)).getRefreshableView();
        // Waits for more than one child, since the tap below uses child and position 1.
        TestSupport.waitFor("my products", () -> grid.getChildCount() > 1);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        return choose;
    }

    /**
     * Walks the adapter from the end and returns the newest PermuteTalk, skipping items of any
     * other type. It returns null when there is none.
     */
    private static PermuteTalk last(ListView list) {
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            if (list.getAdapter().getItem(i) instanceof PermuteTalk) {
                return (PermuteTalk) list.getAdapter().getItem(i);
            }
        }
        return null;
    }
}
