/*
 * Tests a seller changing the price of an unpaid order. The seller logs in, opens the price editor
 * from the order list, enters a goods price and freight, and confirms in a dialog. The test then
 * checks the order's paySum in the store and the totals the buyer sees. The detail helper is
 * package-private so that other order tests can open a buyer's order detail and wait for a given
 * text.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderModifyPriceActivityTest {

    static OrderDetailActivity detail(Order order, String waitFor) {
        // "buy_order" true opens the detail as the buying side sees it.
        Intent intent = new Intent().putExtra("order", order).putExtra("buy_order", true);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // Waits on the caller's text itself, so the same string both names the wait and is looked
        // for.
        TestSupport.waitFor(waitFor, () -> {
            Deals.settle();
            return Deals.texts(detail.getWindow().getDecorView()).contains(waitFor);
        });
        return detail;
    }

    /** The seller logs in and opens the price change of its unpaid order from its order list. */
    private static OrderModifyPriceActivity modifyPrice(String sellerPhone) {
        Deals.loginAs(sellerPhone);
        // Waits for an order list whose texts include "修改价格". The order must therefore still be
        // unpaid for the button to show.
        OrderListActivity list = OrderListActivityTest.list(false, "修改价格");
        Deals.withText(list.findViewById(R.id.content_layout), "修改价格").performClick();
        Intent modify = shadowOf(list).getNextStartedActivity();
        // Confirms the tap started the price editor and not some other screen before building it.
        assertEquals(OrderModifyPriceActivity.class.getName(), modify.getComponent().getClassName());
        OrderModifyPriceActivity screen = Robolectric.buildActivity(OrderModifyPriceActivity.class, modify).setup().get();
        Deals.settle();
        return screen;
    }

    @Test
    public void theSellerLowersThePriceOfAnUnpaidOrderAndTheBuyerSeesIt() {
        String seller = Deals.user("13830010051");
        Map<String, Object> desk = Deals.product(seller, "书桌", 200, 1);
        Deals.user("13830010052");
        Deals.address("周九", "13830010052");
        Payment payment = Deals.order(desk, 1);

        OrderModifyPriceActivity screen = modifyPrice("13830010051");
        // Takes the first of possibly several price fields; the order here has one product.
        EditText price = (EditText) Deals.all(screen.getWindow().getDecorView(), R.id.favorable_price_edit).get(0);
        price.setText("150");
        ((EditText) screen.findViewById(R.id.freight_edit)).setText("10");
        screen.findViewById(R.id.order_confirm_btn).performClick();
        Deals.dialogClick(R.id.ymdialog_right_button);
        TestSupport.waitFor("the new price", screen::isFinishing);
        // 150 for the goods plus 10 freight give the stored paySum of 160.
        assertEquals(160.0, ((Number) Deals.store().get("orders", payment.getOrders().get(0).id).get("paySum")).doubleValue(), 0.001);

        Deals.loginAs("13830010052");
        OrderDetailActivity detail = detail(payment.getOrders().get(0), "书桌");
        String shown = Deals.texts(detail.getWindow().getDecorView());
        // The detail's texts are passed as the message, so a failure shows what was displayed.
        assertTrue(shown, shown.contains("书桌|¥200|x|1|商品总价|¥150|运费|¥10|订单总价|¥160|实付款：|¥160.00"));
    }

    @Test
    public void theSellerTypesANewPriceOverAPriceWithCents() {
        String seller = Deals.user("13830010061");
        Map<String, Object> lamp = Deals.product(seller, "台灯", 99.99, 1);
        Deals.user("13830010062");
        Deals.address("吴十", "13830010062");
        Payment payment = Deals.order(lamp, 1);

        OrderModifyPriceActivity screen = modifyPrice("13830010061");
        EditText price = (EditText) Deals.all(screen.getWindow().getDecorView(), R.id.favorable_price_edit).get(0);
        // The editor opens with the current price, 99.99, already filled in.
        assertEquals("99.99", price.getText().toString());
        // The whole price selected, then 8 and 0 typed over it, as the keyboard enters them.
        price.setSelection(0, price.length());
        for (String key : new String[]{"8", "0"}) {
            // The first replace swaps the whole selection for "8" and leaves the cursor after it.
            // The second then inserts "0" there, giving "80" rather than a leftover of the old
            // cents.
            price.getText().replace(price.getSelectionStart(), price.getSelectionEnd(), key);
        }
        assertEquals("80", price.getText().toString());
        screen.findViewById(R.id.order_confirm_btn).performClick();
        Deals.dialogClick(R.id.ymdialog_right_button);
        TestSupport.waitFor("the new price", screen::isFinishing);
        // The new price of 80 becomes the order's paySum.
        assertEquals(80.0, ((Number) Deals.store().get("orders", payment.getOrders().get(0).id).get("paySum")).doubleValue(), 0.001);
    }
}
