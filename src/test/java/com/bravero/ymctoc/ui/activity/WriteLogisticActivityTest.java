/*
 * Covers the seller's shipping form. paidOrder builds a paid order through Deals and leaves the
 * seller logged in. shippingForm opens that order's detail, picks courier shipping from the
 * dialog, and builds the form from the intent that was started. The first test ships and then,
 * logged in as the buyer, reads the logistics. The second builds the form for an unpaid order
 * directly and expects a refusal. Order states are read straight from the test store to show what
 * was recorded.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WriteLogisticActivityTest {

    /** A paid order of the buyer's from the seller; the seller is left logged in. */
    static Order paidOrder(String sellerPhone, String buyerPhone, String name) {
        // Both parties get an address, and the seller's "卖家" is the text that shippingForm later
        // waits for as the return address.
        String seller = Deals.user(sellerPhone);
        Map<String, Object> product = Deals.product(seller, name, 88, 1);
        Deals.address("卖家", sellerPhone);
        Deals.user(buyerPhone);
        Deals.address("买家", buyerPhone);
        // The payment's first order is the one returned, and paying it moves it to
        // READY_TO_SEND_GOODS, as the first test asserts.
        Payment payment = Deals.order(product, 1);
        Deals.pay(payment);
        // Logging in last matters: the buyer placed and paid the order, and the seller must be
        // current for the detail screen and the shipping.
        Deals.loginAs(sellerPhone);
        return payment.getOrders().get(0);
    }

    /** The seller opens the order, taps send, picks the courier way; returns the shipping form. */
    static WriteLogisticActivity shippingForm(Order order) {
        OrderDetailActivity detail = OrderModifyPriceActivityTest.detail(order, "买家已付款，请发货");
        // btn_right opens a dialog of shipping ways, and picking the courier item is what starts
        // WriteLogisticActivity.
        detail.findViewById(R.id.btn_right).performClick();
        Deals.dialogItem("发送快递");
        Intent form = shadowOf(detail).getNextStartedActivity();
        assertEquals(WriteLogisticActivity.class.getName(), form.getComponent().getClassName());
        WriteLogisticActivity write = Robolectric.buildActivity(WriteLogisticActivity.class, form).setup().get();
        // The return address arrives after setup, and the address name set in paidOrder shows that
        // it has loaded.
        TestSupport.waitFor("the return address", () -> Deals.texts(write.getWindow().getDecorView()).contains("卖家"));
        return write;
    }

    @Test
    public void theSellerShipsWithACourierAndBothSeeTheLogistics() {
        Order order = paidOrder("13830010061", "13830010062", "电吉他");
        WriteLogisticActivity write = shippingForm(order);

        // No tracking number: the form refuses and sends nothing.
        write.findViewById(R.id.btn_commit).performClick();
        Deals.settle();
        assertEquals("请填写物流单号", ShadowToast.getTextOfLatestToast());
        // The state is unchanged, so the empty commit recorded nothing.
        assertEquals("READY_TO_SEND_GOODS", Deals.store().get("orders", order.id).get("state"));

        write.findViewById(R.id.input_company_layout).performClick();
        Intent pick = shadowOf(write).getNextStartedActivity();
        LogisticCompanyListActivity companies = Robolectric.buildActivity(LogisticCompanyListActivity.class, pick).setup().get();
        ListView list = companies.findViewById(R.id.listview);
        // Settling inside the wait lets the couriers' request finish on each poll.
        TestSupport.waitFor("the couriers", () -> {
            Deals.settle();
            return Deals.texts(list).contains("中通快递");
        });
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The chosen company reaches the form only through the result intent that the list screen
        // set, which is handed over here.
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, shadowOf(companies).getResultIntent());
        ((EditText) write.findViewById(R.id.input_courier_number)).setText("ZT7788990011");
        Deals.later();
        write.findViewById(R.id.btn_commit).performClick();
        TestSupport.waitFor("the shipping", write::isFinishing);
        // A successful commit closes the form and moves the order to WAITING_TO_RECEIVE_GOODS.
        assertEquals("WAITING_TO_RECEIVE_GOODS", Deals.store().get("orders", order.id).get("state"));

        // Logging in as the buyer shows that the logistics reach the other party, not only the
        // shipper.
        Deals.loginAs("13830010062");
        LogisticDetailActivity logistics = Robolectric.buildActivity(LogisticDetailActivity.class,
                new Intent().putExtra("order", order).putExtra("fromPage", "orderDetail")).setup().get();
        TestSupport.waitFor("the logistics", () -> Deals.texts(logistics.getWindow().getDecorView()).contains("卖家已发货"));
        String shown = Deals.texts(logistics.getWindow().getDecorView());
        // The logistics must show the picked courier, the number typed and the order's earlier
        // step.
        assertTrue(shown, shown.contains("中通快递") && shown.contains("ZT7788990011") && shown.contains("买家下单"));
    }

    @Test
    public void anUnpaidOrderCannotBeShipped() {
        String seller = Deals.user("13830010063");
        Map<String, Object> product = Deals.product(seller, "吉他弦", 20, 1);
        Deals.user("13830010064");
        Deals.address("买家", "13830010064");
        // This order is never paid, so it stays READY_TO_PAY.
        Order order = Deals.order(product, 1).getOrders().get(0);
        Deals.loginAs("13830010063");
        Intent form = new Intent().putExtra("order", order).putExtra("type", 0);
        // The form is built from a hand-made intent instead of through the detail screen.
        WriteLogisticActivity write = Robolectric.buildActivity(WriteLogisticActivity.class, form).setup().get();
        ((EditText) write.findViewById(R.id.input_courier_number)).setText("SF1234567890");
        write.findViewById(R.id.input_company_layout).performClick();
        Intent pick = shadowOf(write).getNextStartedActivity();
        // A company made in the test is returned as the picker's result, skipping the list screen,
        // and only its name is set.
        com.bravero.ymctoc.net.model.LogisticCompany sf = new com.bravero.ymctoc.net.model.LogisticCompany();
        sf.companyName = "顺丰速运";
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("company", sf));
        write.findViewById(R.id.btn_commit).performClick();
        // The refusal arrives later, so the test waits for its toast. Afterwards the form must
        // still be open and the stored state unchanged.
        TestSupport.waitFor("the refusal", () -> "买家还没有付款，不能发货".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(write.isFinishing());
        assertEquals("READY_TO_PAY", Deals.store().get("orders", order.id).get("state"));
    }
}
