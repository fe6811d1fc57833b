package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.Payment;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.ui.util.BizierCheckout;

import backend.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupOnDetailActivityTest {

    /** Confirms the order the confirm screen shows and lets the payment service confirm it paid. */
    private static Payment confirmAndPay(OrderConfirmActivity confirm) {
        confirm.findViewById(R.id.order_confirm_btn).performClick();
        TestSupport.waitFor("the order", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        Payment payment = (Payment) shadowOf(confirm).getNextStartedActivity().getSerializableExtra("order_payment_obj");
        Deals.pay(payment);
        return payment;
    }

    @Test
    public void joiningAGrouponBuysAtItsPriceAndListsTheMember() {
        String seller = Deals.user("13830010111");
        Map<String, Object> lamp = Deals.product(seller, "拼团台灯", 100, 2);
        lamp.put("productDiscountInfo", Call.ok("type", "GROUPON", "discountPrice", 60.0, "severalMember", 2));

        // The first buyer opens the groupon from the product page's "open a groupon".
        Deals.user("13830010112");
        Deals.address("团长", "13830010112");
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Product product = new Product();
        product.id = (String) lamp.get("id");
        ProductDiscountInfo info = new ProductDiscountInfo();
        info.setType(ProductDiscountInfo.DiscountType.GROUPON);
        product.setProductDiscountInfo(info);
        BizierCheckout.buyProduct(host, product, 1, null, null);
        TestSupport.waitFor("the checkout", () -> shadowOf(host).peekNextStartedActivity() != null);
        OrderConfirmActivity opened = Robolectric.buildActivity(OrderConfirmActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(Deals.texts(opened.getWindow().getDecorView()).contains("实付款：|¥60.00"));
        Payment first = confirmAndPay(opened);
        String grouponId = first.getOrders().get(0).shoppingCartItems.get(0).grouponId;

        // A second user finds it in the groupon list and joins it from its detail.
        Deals.user("13830010113");
        Deals.address("团员", "13830010113");
        GrouponActivity list = Robolectric.buildActivity(GrouponActivity.class).setup().get();
        TestSupport.waitFor("the groupon list", () -> {
            Deals.settle();
            return Deals.texts(list.getWindow().getDecorView()).contains("拼团台灯");
        });
        GroupOnDetailActivity detail = Robolectric.buildActivity(GroupOnDetailActivity.class,
                new Intent().putExtra("group_id", grouponId)).setup().get();
        TestSupport.waitFor("the groupon", () -> {
            Deals.settle();
            return Deals.texts(detail.getWindow().getDecorView()).contains("还差1人拼团成功");
        });
        detail.findViewById(R.id.btn_features).performClick();
        TestSupport.waitFor("the checkout", () -> shadowOf(detail).peekNextStartedActivity() != null);
        OrderConfirmActivity joined = Robolectric.buildActivity(OrderConfirmActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(Deals.texts(joined.getWindow().getDecorView()).contains("实付款：|¥60.00"));
        Payment second = confirmAndPay(joined);
        assertEquals(60.0, second.paySum, 0.001);

        GroupOnDetailActivity after = Robolectric.buildActivity(GroupOnDetailActivity.class,
                new Intent().putExtra("group_id", grouponId)).setup().get();
        TestSupport.waitFor("the full groupon", () -> {
            Deals.settle();
            return Deals.texts(after.getWindow().getDecorView()).contains("团已满额");
        });
        MyGrouponActivity mine = Robolectric.buildActivity(MyGrouponActivity.class).setup().get();
        TestSupport.waitFor("my groupons", () -> {
            Deals.settle();
            return Deals.texts(mine.getWindow().getDecorView()).contains("拼团台灯");
        });
    }
}
