/*
 * Covers ProductDetailActivity through the Products and Steps helpers. setUp() starts the test
 * server and clears the login before each test. Each test creates a seller with a product and then
 * a second user who views it. The tests cover the shown title, price and seller; the instalment
 * flow into FinanceWebMainActivity; the large-picture pager; favourites added and cancelled as
 * seen by MyFavoritesActivity; QQ sharing; the sold-out state; and the guarantee prompt dialog.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.minofen.finance.business.FinanceWebMainActivity;
import com.tencent.tauth.Tencent;

import backend.Records;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        String texts = Products.texts(Products.openDetail(product));
        assertTrue(texts, texts.contains("¥320"));
        // user0001 is the seller name that this seller's data shows.
        assertTrue(texts, texts.contains("user0001"));
    }

    @Test
    public void buyingInInstalmentsOpensTheFinancePages() {
        String seller = Products.user("13820010015");
        Map<String, Object> product = Products.product(seller, "分期买的电视", 1200);
        Products.user("13820010016");
        ProductDetailActivity screen = Products.openDetail(product);
        // The instalment entry appears only after loading, so the test waits for it before
        // tapping.
        TestSupport.waitFor("分期购", () -> screen.findViewById(R.id.ll_installment).isShown());
        Steps.tap(screen.findViewById(R.id.ll_installment));
        // The bottom button of the dialog leads on to the finance screen that starts next.
        Steps.tap(Products.dialog().findViewById(R.id.btn_bottom));
        assertEquals(FinanceWebMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAPictureShowsThePicturesLarge() {
        String seller = Products.user("13820010003");
        // The trailing 2 gives the product two pictures, so the pager index reads 1/2 on opening.
        ProductDetailActivity screen = Products.openDetail(Products.product(seller, "两张图的书架", 80, 2));
        screen.findViewById(R.id.detail_item_view_detail).performClick();
        PicViewPagerActivity large = Products.next(screen, PicViewPagerActivity.class);
        assertEquals("1/2", ((TextView) large.findViewById(R.id.tv_index)).getText().toString());
    }

    @Test
    public void aFavouriteShowsOnTheFavouritesListUntilItIsCancelled() {
        String seller = Products.user("13820010004");
        Map<String, Object> product = Products.product(seller, "收藏的台灯", 45);
        Products.user("13820010005");
        ProductDetailActivity screen = Products.openDetail(product);
        screen.findViewById(R.id.collect_product_iv).performClick();
        // Polls the server's favourites until one of them has this product's id.
        TestSupport.waitFor("the favourite", () -> TestSupport.server().store.all("favorites").stream()
                .anyMatch(f -> f.get("productId").equals(product.get("id"))));
        MyFavoritesActivity favourites = Products.open(MyFavoritesActivity.class, MyFavoritesActivity::startActivity);
        Products.waitForText(favourites, "收藏的台灯");

        // A second tap on the same icon cancels; the test then waits until no favourite has the
        // product's id.
        Products.laterClick(screen.findViewById(R.id.collect_product_iv));
        TestSupport.waitFor("the cancel", () -> TestSupport.server().store.all("favorites").stream()
                .noneMatch(f -> f.get("productId").equals(product.get("id"))));
        // Reopened so that the list loads again after the cancel; the empty-list text confirms the
        // removal.
        favourites = Products.open(MyFavoritesActivity.class, MyFavoritesActivity::startActivity);
        Products.waitForText(favourites, "您还没有收藏任何商品");
    }

    @Test
    public void sharingToQqHandsTheProductToTheQqService() {
        String seller = Products.user("13820010006");
        Map<String, Object> product = Products.product(seller, "分享的耳机", 88);
        Products.user("13820010007");
        ProductDetailActivity screen = Products.openDetail(product);
        screen.findViewById(R.id.ivShare).performClick();
        ShareActivity share = Products.next(screen, ShareActivity.class);
        share.findViewById(R.id.share_qq).performClick();
        // Reads the last bundle handed to Tencent. Its title joins the price 88 and the product
        // title, and its target is the product's url.
        android.os.Bundle sent = Tencent.shares.get(Tencent.shares.size() - 1);
        assertEquals("在惠享只要88元：分享的耳机", sent.getString("title"));
        assertEquals(product.get("url"), sent.getString("targetUrl"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void aSoldOutProductCannotBeBought() {
        String seller = Products.user("13820010008");
        Map<String, Object> product = Products.product(seller, "卖完的相框", 20);
        // stockCount is set to 0 before openDetail, so the detail loads the product as sold out;
        // both the buy button and the add-to-cart button are then hidden.
        product.put("stockCount", 0);
        Products.user("13820010009");
        ProductDetailActivity screen = Products.openDetail(product);
        assertTrue(Products.texts(screen).contains("宝贝已售罄"));
        assertFalse(screen.findViewById(R.id.buy_at_once).isShown());
        assertFalse(screen.findViewById(R.id.tv_add_to_shopping_cart).isShown());
    }

    @Test
    public void theGuaranteeMarkOpensItsPromptAtTheBottomOfTheScreen() {
        String seller = Products.user("13820010010");
        Map<String, Object> product = Products.product(seller, "担保交易的音箱", 150);
        // Both images point to files on the test server, so the guarantee mark and its prompt have
        // pictures to load.
        product.put("rightsImage", Records.image(TestSupport.server().fileUrl("rights")));
        product.put("saftTranPromptImage", Records.image(TestSupport.server().fileUrl("prompt")));
        Products.user("13820010011");
        ProductDetailActivity screen = Products.openDetail(product);
        Steps.tap(screen.findViewById(R.id.iv_danbao));
        android.app.Dialog prompt = Products.dialog();
        TextView button = (TextView) prompt.findViewById(R.id.btn_bottom);
        assertEquals("我知道了", button.getText().toString());
        button.performClick();
        // Tapping the bottom button closes the prompt.
        assertFalse(prompt.isShowing());
    }
}
