/*
 * Tests order confirmation reached through buy now. buyNow starts checkout from a host screen the
 * way the product page does and builds the confirm screen from the intent it receives. confirm
 * taps the confirm button and returns the Payment handed to the pay screen. With an address,
 * confirming creates an unpaid order priced at count times price and lowers the stock. Without
 * one, the screen refuses and opens the add-address form, then uses the newly saved address once
 * the form's result comes back. Both helpers are static and package-visible for use by other
 * tests.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.Payment;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.ui.util.BizierCheckout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderConfirmActivityTest {

    /** "Buy now" of count pieces, as the product page does it; returns the confirm screen it opens. */
    static OrderConfirmActivity buyNow(Map<String, Object> stored, int count) {
        // The host only receives the started intent, which the test takes and replays as the
        // confirm screen.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Only the id is copied from the stored map.
        Product product = new Product();
        product.id = (String) stored.get("id");
        BizierCheckout.buyProduct(host, product, count, null, null);
        // Checkout answers asynchronously; peek leaves the started intent in place for
        // getNextStartedActivity to take.
        TestSupport.waitFor("the checkout", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(host).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        return Robolectric.buildActivity(OrderConfirmActivity.class, confirm).setup().get();
    }

    /** Taps the confirm screen's confirm button and returns the Payment the pay screen gets. */
    static Payment confirm(OrderConfirmActivity confirm) {
        confirm.findViewById(R.id.order_confirm_btn).performClick();
        TestSupport.waitFor("the pay screen", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        // The order_payment_obj extra holds the serialized Payment of the created orders.
        return (Payment) shadowOf(confirm).getNextStartedActivity().getSerializableExtra("order_payment_obj");
    }

    @Test
    public void buyingNowWithAnAddressMakesAnUnpaidOrder() {
        String seller = Deals.user("13830010021");
        Map<String, Object> camera = Deals.product(seller, "胶片相机", 120, 3);
        String buyer = Deals.user("13830010022");
        Deals.address("王五", "13830010022");

        // Buys two of the three in stock, at 120 each.
        OrderConfirmActivity confirm = buyNow(camera, 2);
        String shown = Deals.texts(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("收货人：王五"));
        assertTrue(shown, shown.contains("胶片相机"));
        // 2 × 120 = 240, so subtotal and amount to pay agree when there is no discount.
        assertTrue(shown, shown.contains("共2件商品，小计：|240元|实付款：|¥240.00"));

        confirm.findViewById(R.id.order_confirm_btn).performClick();
        TestSupport.waitFor("the pay screen", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        Payment payment = (Payment) pay.getSerializableExtra("order_payment_obj");
        assertEquals(240.0, payment.paySum, 0.001);
        Map<String, Object> order = Deals.store().get("orders", payment.getOrders().get(0).id);
        // A confirmed order waits for payment and belongs to the logged-in buyer.
        assertEquals("READY_TO_PAY", order.get("state"));
        assertEquals(buyer, order.get("buyerId"));
        assertEquals("海淀区", ((Map<?, ?>) ((Map<?, ?>) order.get("address")).get("district")).get("name"));
        // Three in stock less the two ordered leaves 1, read through the map returned when the
        // product was stored.
        assertEquals(1, ((Number) camera.get("stockCount")).intValue());
    }

    @Test
    public void withoutAnAddressTheScreenSendsNothingThenTakesTheNewOneWithItsId() {
        String seller = Deals.user("13830010023");
        Map<String, Object> vase = Deals.product(seller, "青花瓶", 80, 1);
        String buyer = Deals.user("13830010024");

        OrderConfirmActivity confirm = buyNow(vase, 1);
        assertTrue(Deals.texts(confirm.getWindow().getDecorView()).contains("请添加收货地址"));
        confirm.findViewById(R.id.order_confirm_btn).performClick();
        // The toast is checked at once, without waiting, so the refusal comes straight from the
        // click.
        assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());
        // Pending work is settled first, so a request started by the click would already show in
        // the checks below.
        Deals.settle();
        assertNull(shadowOf(confirm).getNextStartedActivity());
        for (Map<String, Object> order : Deals.store().all("orders")) {
            assertTrue(!buyer.equals(order.get("buyerId")));
        }

        // With no address, tapping the address area opens the add form; its intent is kept to
        // return the result later.
        confirm.findViewById(R.id.order_address).performClick();
        Intent add = shadowOf(confirm).getNextStartedActivity();
        assertNotNull(add);
        assertEquals(AddressAddActivity.class.getName(), add.getComponent().getClassName());

        AddressAddActivity form = Robolectric.buildActivity(AddressAddActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.address_name)).setText("赵六");
        ((EditText) form.findViewById(R.id.address_phone)).setText("13830010024");
        ((EditText) form.findViewById(R.id.address_str_id)).setText("中关村大街2号");
        form.findViewById(R.id.address_location).performClick();
        // The location tap starts a picker, answered here with province and city areas from
        // Deals.area.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("province", Deals.area("北京", 0)).putExtra("city", Deals.area("北京", 1)));
        form.findViewById(R.id.ymtitlebar_right_btn_layout).performClick();
        TestSupport.waitFor("the save", form::isFinishing);
        // Delivers the form's result intent to the confirm screen as the answer to the add
        // request.
        shadowOf(confirm).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // The address just saved is the last one in the store.
        String addressId = (String) Deals.store().all("addresses").get(Deals.store().all("addresses").size() - 1).get("id");

        Steps.tap(confirm.findViewById(R.id.order_address));
        AddressesActivity list = Steps.next(confirm, AddressesActivity.class);
        TestSupport.waitFor("the chosen row", () -> !Deals.all(list.getWindow().getDecorView(), R.id.address_radio).isEmpty());
        // Reopening the address list shows the new address chosen in its first row.
        assertTrue(((CheckBox) Deals.all(list.getWindow().getDecorView(), R.id.address_radio).get(0)).isChecked());

        Steps.tap(confirm.findViewById(R.id.order_confirm_btn));
        TestSupport.waitFor("the pay screen", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        Payment payment = (Payment) shadowOf(confirm).getNextStartedActivity().getSerializableExtra("order_payment_obj");
        // The order refers to its address by the id of the one just added.
        assertEquals(addressId, ((Map<?, ?>) Deals.store().get("orders", payment.getOrders().get(0).id).get("address")).get("id"));
    }
}
