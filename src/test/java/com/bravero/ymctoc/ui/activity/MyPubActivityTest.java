/*
 * Exercises the seller's list of published products through the Products and Deals helpers. The
 * first test publishes one product, refreshes its ranking, edits its price from 300 to 260 through
 * the publish form, and deletes it through the row's menu. After each change it checks the
 * server's product record. The second test lets a buyer order the product, logs the seller back
 * in, and finds the product under the ended tab, marked sold out and without the ranking button.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** My published list: refresh the ranking, edit a product again, delete it; a sold-out one ended. */
@RunWith(RobolectricTestRunner.class)
public class MyPubActivityTest {

    /**
     * Each test starts with the helper server touched and no user logged in.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    /**
     * Opens the list the way the app does, through MyPubActivity.startActivity from a host, with 0
     * as its second argument.
     */
    private static MyPubActivity open() {
        return Products.open(MyPubActivity.class, host -> MyPubActivity.startActivity(host, 0));
    }

    @Test
    public void aPublishedProductIsRefreshedEditedAndDeleted() {
        String seller = Products.user("13820010051");
        Map<String, Object> product = Products.product(seller, "我发布的自行车", 300);
        MyPubActivity list = open();
        Products.waitForText(list, "我发布的自行车");
        Products.waitForText(list, "在售(1)");

        Products.clickText(list, "刷排名");
        Products.waitForText(list, "排名已刷");

        // The "• • •" text opens the row's menu of actions.
        Products.clickText(list, "• • •");
        Products.choose("编辑");
        PublicProductActivity edit = Products.next(list, PublicProductActivity.class);
        Products.waitForText(edit, "我发布的自行车");
        PublicProductActivityTest.setPrice(edit, "260");
        Products.laterClick(edit.findViewById(R.id.sumbit_btn));
        Products.waitForFinish(edit);
        // The stored price is read only after the form has submitted and finished, which the wait
        // above ensures.
        assertEquals(260.0, TestSupport.server().store.get("products", (String) product.get("id")).get("price"));
        // A newly opened list is checked for the new price, rather than the one opened before the
        // edit.
        list = open();
        Products.waitForText(list, "¥260");

        Products.clickText(list, "• • •");
        Products.choose("删除");
        Products.press("确定");
        Products.waitForText(list, "还没有商品");
        // Deletion leaves the record in the store with the state DELETE, and the list then shows
        // its empty text.
        assertEquals("DELETE", TestSupport.server().store.get("products", (String) product.get("id")).get("productState"));
    }

    @Test
    public void aProductBoughtOutShowsAsSoldOutAmongTheEnded() {
        String seller = Products.user("13820010052");
        Map<String, Object> product = Products.product(seller, "卖完的台灯", 80);
        Deals.user("13820010053");
        Deals.address("买家", "13820010053");
        Deals.order(product, 1);
        // The buyer was made current in order to place the order; the seller must be current again
        // for the list to be theirs.
        Products.login("13820010052");
        MyPubActivity list = open();
        Products.waitForText(list, "已结束(1)");
        Products.clickText(list, "已结束(1)");
        Products.waitForText(list, "卖完的台灯");
        Products.waitForText(list, "已售完");
        assertFalse(Products.texts(list).contains("刷排名"));
    }
}
