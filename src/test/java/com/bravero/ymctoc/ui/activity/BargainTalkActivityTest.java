/*
 * Runs a bargain through BargainTalkActivity: a buyer makes an offer, the seller accepts it from
 * MessageActivity's reminders, and the buyer orders at the agreed price. Talks creates users and
 * products and switches the logged-in user between steps, so each screen acts for whoever is
 * current. The BargainMessage extra is built by hand, as the product page would build it. The
 * second test checks that an offer above the price is stopped with a toast before any message
 * reaches the server's store.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.net.model.BargainMessage;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.BaseUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BargainTalkActivityTest {

    /**
     * A buyer offers 80 for a product of 100 as the product page starts it; the seller finds the
     * offer among the trade reminders, opens the talk from there and agrees; the buyer then orders
     * and is charged that price.
     */
    @Test
    public void buyerOffersAndSellerAgrees() {
        TestSupport.server();
        String sellerId = Talks.user("13840010021");
        Map<String, Object> product = Talks.product(sellerId, "旧相机", 100.0);
        // start.buyUser is read from LoginUserManager's current user, which the test treats as the
        // buyer created here.
        Talks.user("13840010022");

        BargainMessage start = new BargainMessage();
        // userType 1 with bargainUser equal to buyUser makes the screen act for the buyer.
        start.userType = 1;
        start.sellerUser = new BaseUser();
        start.sellerUser.id = sellerId;
        start.sellerUser.nickname = "user0021";
        start.buyUser = LoginUserManager.getInstance().getCurrentUser();
        start.bargainUser = start.buyUser;
        start.bargainProduct = new BaseProduct();
        start.bargainProduct.id = (String) product.get("id");
        start.bargainProduct.name = "旧相机";
        start.bargainProduct.setPrice(100.0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BargainTalkActivity.class).putExtra("bargain_list_obj", start);
        Activity buyer = Robolectric.buildActivity(BargainTalkActivity.class, intent).setup().get();
        // The explanation link appearing marks the talk as loaded and ready for an offer.
        Products.waitForText(buyer, "《侃价说明》");
        ((EditText) buyer.findViewById(R.id.bargain_dialog_offer_edit)).setText("80");
        ((EditText) buyer.findViewById(R.id.bargain_dialog_cause_edit)).setText("诚心要");
        buyer.findViewById(R.id.bargain_offer).performClick();
        // The offer row showing 80.0 confirms the server stored the offer.
        Products.waitForText(buyer, "出价¥80.0");

        // The seller is logged in from here on, so the screens opened next load the seller's view.
        Talks.login("13840010021");
        Activity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Talks.later();
        messages.findViewById(R.id.tab2).performClick();
        Products.waitForText(messages, "对方出价¥80.0");
        ListView reminds = ((PullToRefreshListView) messages.findViewById(R.id.lv_messages)).getRefreshableView();
        // Position 1 is the first reminder; PullToRefreshListView's refreshable view keeps its own
        // header at position 0.
        reminds.performItemClick(reminds.getChildAt(1), 1, 1);
        // MessageActivity starts the talk for a result, so the intent is taken from
        // getNextStartedActivityForResult.
        Intent talk = shadowOf(messages).getNextStartedActivityForResult().intent;
        Activity seller = Robolectric.buildActivity(BargainTalkActivity.class, talk).setup().get();
        Products.waitForText(seller, "诚心要");
        Talks.later();
        // The agree button is found by its text in the talk's views.
        Talks.find(seller.getWindow().getDecorView(), "同意").performClick();
        ListView rows = ((PullToRefreshListView) seller.findViewById(R.id.bargain_talk_listview)).getRefreshableView();
        // The poll reads the last BargainMessage row until its state is SELLER_ACCEPT.
        TestSupport.waitFor("the agreement", () -> last(rows) != null
                && last(rows).bargainState == BargainMessage.BargainState.SELLER_ACCEPT);
        // The accepted row keeps the buyer's 80, not the product's 100.
        assertEquals(80.0, last(rows).buyerPrice, 0.001);
        assertEquals("同意成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        Talks.login("13840010022");
        // An address is stored for the buyer before reopening the talk.
        Deals.address("买家", "13840010022");
        // The buyer reopens the talk with the first intent; it must now offer an order button.
        Activity again = Robolectric.buildActivity(BargainTalkActivity.class, intent).setup().get();
        Products.waitForText(again, "确认下单");
        // Draining the activities already started means the next one checked comes from the order
        // tap.
        while (shadowOf(again).getNextStartedActivity() != null) {
            // the screens started before
        }
        Talks.find(again.getWindow().getDecorView(), "确认下单").performClick();
        // peek leaves the intent queued for the getNextStartedActivity call that follows.
        TestSupport.waitFor("the checkout", () -> shadowOf(again).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(again).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        CheckoutResult checkout = (CheckoutResult) confirm.getSerializableExtra("order_confirm_obj");
        // The checkout line's tradeSum must be the agreed 80, and the confirmation screen must
        // charge 80 as well.
        assertEquals(80.0, checkout.orders.get(0).shoppingCartItems.get(0).tradeSum, 0.001);
        assertEquals(80.0, OrderConfirmActivityTest.confirm(
                Robolectric.buildActivity(OrderConfirmActivity.class, confirm).setup().get()).paySum, 0.001);
    }

    private static BargainMessage last(ListView list) {
        // The scan walks from the end, skipping adapter items that are not BargainMessage, and
        // returns null if there is none.
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            if (list.getAdapter().getItem(i) instanceof BargainMessage) {
                return (BargainMessage) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /** An offer above the price is kept from being sent, as the input checks. */
    @Test
    public void offerAboveThePriceIsNotSent() {
        TestSupport.server();
        String sellerId = Talks.user("13840010023");
        Map<String, Object> product = Talks.product(sellerId, "书架", 50.0);
        Talks.user("13840010024");
        BargainMessage start = new BargainMessage();
        start.sellerUser = new BaseUser();
        start.sellerUser.id = sellerId;
        start.buyUser = LoginUserManager.getInstance().getCurrentUser();
        start.bargainProduct = new BaseProduct();
        start.bargainProduct.id = (String) product.get("id");
        start.bargainProduct.setPrice(50.0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BargainTalkActivity.class).putExtra("bargain_list_obj", start);
        Activity buyer = Robolectric.buildActivity(BargainTalkActivity.class, intent).setup().get();
        Products.waitForText(buyer, "《侃价说明》");
        // The message count is taken before the offer, to show that the rejected offer adds
        // nothing.
        int before = TestSupport.server().store.all("bargain_messages").size();
        ((EditText) buyer.findViewById(R.id.bargain_dialog_offer_edit)).setText("60");
        buyer.findViewById(R.id.bargain_offer).performClick();
        // The toast is read right after the click with no wait, because the check happens on the
        // client before any request.
        assertEquals("亲，金额需大于0且小于等于商品售价", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // An unchanged count shows no bargain message reached the server.
        assertEquals(before, TestSupport.server().store.all("bargain_messages").size());
    }
}
