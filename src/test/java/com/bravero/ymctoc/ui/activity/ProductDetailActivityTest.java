package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertTrue;

import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    @Test
    public void aPublishedProductShowsItsTitlePriceAndSeller() {
        String seller = Products.user("13820010001");
        Map<String, Object> product = Products.product(seller, "旧相机一台", 320);
        Products.user("13820010002");
        ProductDetailActivity screen = Products.open(ProductDetailActivity.class,
                host -> ProductDetailActivity.startActivity(host, (String) product.get("id"), "", ""));
        Products.waitForText(screen, "旧相机一台");
        String texts = Products.texts(screen);
        assertTrue(texts, texts.contains("¥320"));
        assertTrue(texts, texts.contains("user0001"));
    }
}
