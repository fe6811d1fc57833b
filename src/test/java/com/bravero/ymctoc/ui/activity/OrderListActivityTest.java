/*
 * Drives OrderListActivity under Robolectric against seeded deals: a seller lists two products, a
 * buyer orders both and pays for one, and then both the buyer's list and the seller's list are
 * checked. list() builds the screen for either side and waits until it has loaded. badges() reads
 * the counters over the tabs. The seller's list is built only after Deals.loginAs switches back to
 * the seller, so each side's screen is created under its own login.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    /**
     * Builds the list with the "buy" extra set to 0 for the buyer side and 1 for the seller side.
     * setup() takes the screen through create and resume. waitFor then repeats Deals.settle and a
     * text search of the whole window until waitFor appears, so callers always get a loaded list.
     */
    static OrderListActivity list(boolean buying, String waitFor) {
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                new android.content.Intent().putExtra("buy", buying ? 0 : 1)).setup().get();
        TestSupport.waitFor(waitFor, () -> {
            Deals.settle();
            return Deals.texts(list.getWindow().getDecorView()).contains(waitFor);
        });
        return list;
    }

    /** The badge counts over the tabs (all, to pay, to send, to receive), as shown. */
    private static String badges(OrderListActivity list) {
        // Adds one entry per child of bubble_views: the badge text if it is visible, otherwise
        // "-". The entries are joined by spaces and trimmed. For example, hidden, 1, 1, hidden
        // gives "- 1 1 -".
        StringBuilder out = new StringBuilder();
        android.view.ViewGroup bubbles = list.findViewById(R.id.bubble_views);
        for (int i = 0; i < bubbles.getChildCount(); i++) {
            TextView badge = (TextView) bubbles.getChildAt(i);
            out.append(badge.getVisibility() == View.VISIBLE ? badge.getText() : "-").append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void anOrderShowsInTheBuyersUnpaidTabAndInTheSellersList() {
        // The seller is created first and the buyer second, and the address, both orders and the
        // payment follow the buyer's creation; the seller logs back in later through
        // Deals.loginAs.
        String seller = Deals.user("13830010041");
        Map<String, Object> radio = Deals.product(seller, "老式收音机", 45, 2);
        Map<String, Object> clock = Deals.product(seller, "座钟", 70, 1);
        Deals.user("13830010042");
        Deals.address("孙八", "13830010042");
        Deals.order(radio, 1);
        Payment paid = Deals.order(clock, 1);
        Deals.pay(paid);

        OrderListActivity buyer = list(true, "老式收音机");
        String shown = Deals.texts(buyer.getWindow().getDecorView());
        assertTrue(shown, shown.contains("等待付款") && shown.contains("等待卖家发货") && shown.contains("座钟"));
        // No count on the all tab, one order to pay (the radio), one to send (the paid clock) and
        // none to receive.
        assertEquals("- 1 1 -", badges(buyer));

        // The unpaid tab lists only the unpaid order, with the pay button.
        ((android.widget.RadioGroup) buyer.findViewById(R.id.tab_radiogroup)).getChildAt(1).performClick();
        // The tab click reloads the list asynchronously, so this polls. The condition needs the
        // radio present and the clock absent, so a list that still shows both tabs' orders cannot
        // pass.
        TestSupport.waitFor("the unpaid tab", () -> {
            Deals.settle();
            String texts = Deals.texts(buyer.findViewById(R.id.content_layout));
            return texts.contains("老式收音机") && !texts.contains("座钟");
        });
        assertTrue(Deals.texts(buyer.findViewById(R.id.content_layout)).contains("付款"));

        Deals.loginAs("13830010041");
        // false picks the seller side; it waits for the paid clock's title, which stands in the
        // list with the unpaid order.
        OrderListActivity sellerList = list(false, "座钟");
        String sellerShown = Deals.texts(sellerList.getWindow().getDecorView());
        assertTrue(sellerShown, sellerShown.contains("等待买家付款") && sellerShown.contains("修改价格")
                && sellerShown.contains("买家已付款，请发货") && sellerShown.contains("发货"));
    }
}
