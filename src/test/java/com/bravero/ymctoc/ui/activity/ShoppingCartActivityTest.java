/*
 * Exercises ShoppingCartActivity against the test server. Deals creates a seller, products and a
 * second user, and addToCart fills the cart through the real ShoppingCartApis before the screen
 * opens. The tests read the drawn screen as text through Deals.texts after Deals.settle, then
 * check the total and settle count after select-all, a count change sent to the server, the
 * OrderConfirmActivity intent, the section for unavailable items, and removals against the
 * server's "cart" records.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.ShoppingCartApis;
import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.net.http.response.ShoppingCartAddResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

    /**
     * Adds one product to the cart and blocks until the server answers. The one-element array lets
     * the callback hand back its result, since a lambda can only capture effectively final locals.
     * If the add fails, onSuccess never fills the array and the wait does not pass.
     */
    private static void addToCart(Map<String, Object> product, int count) {
        final ShoppingCartAddResult[] answer = new ShoppingCartAddResult[1];
        ShoppingCartApis.addShoppingCartItem((String) product.get("id"), null, count, null,
                new ResponseCallbackImpl<ShoppingCartAddResult>() {
                    @Override
                    public void onSuccess(ShoppingCartAddResult result) {
                        answer[0] = result;
                    }
                });
        TestSupport.waitFor("the cart add", () -> answer[0] != null);
    }

    @Test
    public void twoProductsShowWithTheirTotalAndTheChosenOnesCheckOut() {
        String seller = Deals.user("13830010001");
        Map<String, Object> lamp = Deals.product(seller, "旧台灯", 30, 5);
        Map<String, Object> shelf = Deals.product(seller, "旧书架", 50, 2);
        Deals.user("13830010002");
        addToCart(lamp, 1);
        addToCart(shelf, 1);

        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // The wait ends when the second product appears. settle then lets the rest of the drawing
        // finish before the text is read.
        TestSupport.waitFor("the cart", () -> Deals.texts(activity.getWindow().getDecorView()).contains("旧书架"));
        Deals.settle();
        String shown = Deals.texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("旧台灯"));

        // Selecting all counts both items once: 30 + 50 gives "¥80.00" with two decimals, and the
        // settle button shows 2.
        activity.findViewById(R.id.iv_select_all).performClick();
        TextView total = activity.findViewById(R.id.tv_count_money);
        assertEquals("¥80.00", total.getText().toString());
        assertEquals("结算(2)", ((TextView) activity.findViewById(R.id.tv_settle)).getText().toString());

        // One more lamp: the server takes the new count, the total follows.
        Deals.all(activity.getWindow().getDecorView(), R.id.iv_add).get(0).performClick();
        TestSupport.waitFor("the new count", () -> total.getText().toString().equals("¥110.00"));

        activity.findViewById(R.id.tv_settle).performClick();
        TestSupport.waitFor("the confirm screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // Both items have the same seller, so checkout yields one order. Its paySum is the 110
        // shown on the screen.
        CheckoutResult checkout = (CheckoutResult) confirm.getSerializableExtra("order_confirm_obj");
        assertNotNull(checkout);
        assertEquals(1, checkout.getOrders().size());
        assertEquals(110.0, checkout.getOrders().get(0).paySum, 0.001);
    }

    @Test
    public void anUnavailableItemShowsApartAndItemsAreRemoved() {
        String seller = Deals.user("13830010003");
        Map<String, Object> radio = Deals.product(seller, "半导体收音机", 40, 2);
        Map<String, Object> fan = Deals.product(seller, "台扇", 60, 2);
        Deals.user("13830010004");
        addToCart(radio, 1);
        addToCart(fan, 1);
        // The fan's state is changed on the server after it is already in the cart, so the cart
        // loads it as unavailable.
        fan.put("productState", "OFF_THE_SHELF");

        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // settle runs inside the poll so each check reads the latest drawing.
        TestSupport.waitFor("the cart", () -> {
            Deals.settle();
            return Deals.texts(activity.getWindow().getDecorView()).contains("失效商品1件");
        });
        String shown = Deals.texts(activity.getWindow().getDecorView());
        // The text dump should show the fan's name directly followed by the off-shelf label.
        assertTrue(shown, shown.contains("台扇|商品已下架"));
        activity.findViewById(R.id.iv_select_all).performClick();
        // Only the radio is still available, so select-all gives a count of 1.
        assertEquals("结算(1)", ((TextView) activity.findViewById(R.id.tv_settle)).getText().toString());

        // Edit mode, delete the available item.
        activity.findViewById(R.id.tv_right_second).performClick();
        Deals.settle();
        // The delete button is found by its text inside the list, once edit mode has been drawn.
        Deals.withText(activity.findViewById(R.id.expandable_list), "删除").performClick();
        Deals.dialogButton("确定");
        TestSupport.waitFor("the removal", () -> "删除成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Only the radio's record must be gone; the fan's record stays until the unavailable part
        // is cleared.
        assertTrue(Deals.store().all("cart").stream().noneMatch(item -> radio.get("id").equals(item.get("productId"))));

        // Clear the unavailable items: the server's cart is empty and the part disappears.
        Deals.later();
        activity.findViewById(R.id.tv_clear_product).performClick();
        Deals.dialogButton("确定");
        // Clearing is finished when the unavailable section is hidden. The server check then
        // confirms the fan's record was removed as well.
        TestSupport.waitFor("the cleared part", () ->
                activity.findViewById(R.id.view_un_available).getVisibility() == android.view.View.GONE);
        assertTrue(Deals.store().all("cart").stream().noneMatch(item -> fan.get("id").equals(item.get("productId"))));
    }
}
