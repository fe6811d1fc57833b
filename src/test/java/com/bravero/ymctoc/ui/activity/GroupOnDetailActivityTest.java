/*
 * Tests groupons, which are group purchases at a shared price, across the checkout, pay, list and
 * detail screens, using Deals, Products and the order tests' helpers. A first buyer opens a
 * groupon for a two-member product and pays. A second buyer joins it from the product page, and
 * the groupon then shows as full and appears in "my groupons". Payment passes through the Alipay
 * PayTask, which the test lets through once per order. A second test turns the network off while
 * the groupon's screen opens, then checks that the reload button brings the groupon back once the
 * network returns.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.YmApp;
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

    /**
     * Confirms the order the confirm screen shows and pays it on the pay screen (the payment let
     * through by the test); returns the groupon's screen that the pay screen opens then.
     */
    private static GroupOnDetailActivity confirmAndPay(OrderConfirmActivity confirm) {
        // Runs the confirm screen's order through OrderConfirmActivityTest and builds the pay
        // screen that it starts.
        OrderPayActivity pay = OrderPayActivityTest.payScreen(OrderConfirmActivityTest.confirm(confirm));
        // Lets the next Alipay payment through, so it has to be called before the pay button is
        // pressed.
        PayTask.payNextForTest();
        OrderPayActivityTest.payWith(pay, "支付宝支付");
        // peekNextStartedActivity leaves the intent in place, so Products.next can still consume
        // it below.
        TestSupport.waitFor("the paid groupon", () -> {
            Deals.settle();
            return shadowOf(pay).peekNextStartedActivity() != null;
        });
        return Products.next(pay, GroupOnDetailActivity.class);
    }

    @Test
    public void joiningAGrouponBuysAtItsPriceAndListsTheMember() {
        String seller = Deals.user("13830010111");
        Map<String, Object> lamp = Deals.product(seller, "拼团台灯", 100, 2);
        // A groupon for two members at 60 instead of 100. This gives the "省40元" (100 − 60) and the
        // "还差1人" (2 members less the opener) checked below.
        lamp.put("productDiscountInfo", Call.ok("type", "GROUPON", "discountPrice", 60.0, "severalMember", 2));

        // The first buyer opens the groupon from the product page's "open a groupon".
        Deals.user("13830010112");
        Deals.address("团长", "13830010112");
        // A bare BaseActivity serves only as the host from which BizierCheckout starts the
        // checkout.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Product product = new Product();
        product.id = (String) lamp.get("id");
        ProductDiscountInfo info = new ProductDiscountInfo();
        // Only the discount type is set locally. The ¥60.00 on the confirm screen therefore has to
        // come from the server's product.
        info.setType(ProductDiscountInfo.DiscountType.GROUPON);
        product.setProductDiscountInfo(info);
        // Buys a quantity of 1. The last two arguments are passed as null.
        BizierCheckout.buyProduct(host, product, 1, null, null);
        TestSupport.waitFor("the checkout", () -> shadowOf(host).peekNextStartedActivity() != null);
        OrderConfirmActivity opened = Robolectric.buildActivity(OrderConfirmActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(Deals.texts(opened.getWindow().getDecorView()).contains("实付款：|¥60.00"));
        GroupOnDetailActivity opener = confirmAndPay(opened);
        TestSupport.waitFor("the opened groupon", () -> {
            Deals.settle();
            return Deals.texts(opener.getWindow().getDecorView()).contains("还差1人拼团成功");
        });
        assertTrue(Deals.texts(opener.getWindow().getDecorView()).contains("2人团 拼单省40元"));

        // A second user finds it in the groupon list, at its price, and joins it from the product page.
        Deals.user("13830010113");
        Deals.address("团员", "13830010113");
        GrouponActivity list = Robolectric.buildActivity(GrouponActivity.class).setup().get();
        TestSupport.waitFor("the groupon list", () -> {
            Deals.settle();
            return Deals.texts(list.getWindow().getDecorView()).contains("拼团台灯");
        });
        // "¥60" followed by "¥100": the groupon price, then the product's own price.
        assertTrue(Deals.texts(list.getWindow().getDecorView()).contains("¥60|¥100"));
        ProductDetailActivity page = Products.openDetail(lamp);
        Products.waitForText(page, "我要参团");
        page.findViewById(R.id.btn_join_group).performClick();
        GroupOnDetailActivity detail = Products.next(page, GroupOnDetailActivity.class);
        TestSupport.waitFor("the groupon", () -> {
            Deals.settle();
            return Deals.texts(detail.getWindow().getDecorView()).contains("还差1人拼团成功");
        });
        detail.findViewById(R.id.btn_features).performClick();
        TestSupport.waitFor("the checkout", () -> shadowOf(detail).peekNextStartedActivity() != null);
        OrderConfirmActivity joined = Robolectric.buildActivity(OrderConfirmActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(Deals.texts(joined.getWindow().getDecorView()).contains("实付款：|¥60.00"));
        // The second payment completes the two-member groupon, so "团已满额" should follow.
        GroupOnDetailActivity after = confirmAndPay(joined);
        TestSupport.waitFor("the full groupon", () -> {
            Deals.settle();
            return Deals.texts(after.getWindow().getDecorView()).contains("团已满额");
        });
        // Built after both purchases, as the second buyer, to check that the groupon appears in
        // that user's list.
        MyGrouponActivity mine = Robolectric.buildActivity(MyGrouponActivity.class).setup().get();
        TestSupport.waitFor("my groupons", () -> {
            Deals.settle();
            return Deals.texts(mine.getWindow().getDecorView()).contains("拼团台灯");
        });
    }

    @Test
    public void aRefreshAfterANetworkErrorShowsTheGroupon() {
        String seller = Deals.user("13830010121");
        Map<String, Object> kettle = Deals.product(seller, "拼团水壶", 80, 2);
        kettle.put("productDiscountInfo", Call.ok("type", "GROUPON", "discountPrice", 50.0, "severalMember", 2));
        long now = System.currentTimeMillis();
        // The groupon ends 24 × 60 × 60 × 1000 = 86,400,000 ms after now, so it is still running
        // while the test runs.
        Map<String, Object> groupon = Deals.store().insert("groupons", Call.ok("productId", kettle.get("id"),
                "userId", seller, "createTime", now, "endTime", now + 24 * 60 * 60 * 1000L));

        // The phone is offline when the groupon opens, so the screen shows the network error.
        ConnectivityManager connectivity = (ConnectivityManager) YmApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same network can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the shadow reports no connection, so the screen's first
        // load fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GroupOnDetailActivity detail = Products.open(GroupOnDetailActivity.class,
                host -> GroupOnDetailActivity.start(host, (String) groupon.get("id")));
        Deals.settle();
        View netError = detail.findViewById(R.id.view_net_error);
        // The error view is kept in netError, so its visibility can be checked again after the
        // reload.
        assertEquals(View.VISIBLE, netError.getVisibility());

        // Back online, the user taps the reload button and the groupon shows without the error.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Deals.later();
        detail.findViewById(R.id.search_reload_button).performClick();
        TestSupport.waitFor("the groupon", () -> {
            Deals.settle();
            return Deals.texts(detail.getWindow().getDecorView()).contains("拼团水壶");
        });
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lv_group_detail).getVisibility());
        assertEquals(View.GONE, netError.getVisibility());
    }
}
