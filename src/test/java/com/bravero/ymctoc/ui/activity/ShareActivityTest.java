/*
 * Opens ShareActivity for a product and seller built by hand through Products.open, clicks a share
 * target, and checks what reached the WeChat and Weibo SDK classes. Those classes record every
 * share in the static lists WXAPIFactory.shares and WeiboShareSDK.posts. The WeChat path ends in
 * an intent for WXEntryActivity, which the test builds itself to see the success toast. The Weibo
 * path shows the toast without a further screen. The second test leaves mainImage null to show
 * that a share without a picture still reaches WeChat.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravero.ymctoc.Pictures;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing a product to WeChat and to Weibo, whose clients (stand-ins) take the share. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void aWeChatShareAndAWeiboShareReportSuccess() {
        TestSupport.server();
        LoginApis.clearUser();
        TestSupport.registerAndLogin("13860010101", "share101");
        BaseProduct product = new BaseProduct();
        product.setTitle("分享的台灯");
        product.setName("分享的台灯");
        product.setPrice(66);
        // The url is set because the Weibo text ends with it.
        product.url = "http://shop.example/product/g101";
        product.mainImage = new BaseImage();
        product.mainImage.setUrl(Pictures.served("lamp"));
        BaseUser seller = new BaseUser();
        seller.id = "g-seller-101";

        ShareActivity share = Products.open(ShareActivity.class, host -> ShareActivity.startActivity(host, product, seller, ""));
        share.findViewById(R.id.share_weixin).performClick();
        // The share is handed over asynchronously, so the test polls. peekNextStartedActivity
        // leaves the intent in place for the next line to take.
        TestSupport.waitFor("WeChat's answer", () -> shadowOf(share).peekNextStartedActivity() != null);
        Intent answer = shadowOf(share).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Only the last recorded share is compared, so entries left in the static list by earlier
        // shares don't matter. The title joins the price 66 from setPrice with the product title.
        assertEquals("在惠享只要66元：分享的台灯", WXAPIFactory.shares.get(WXAPIFactory.shares.size() - 1).message.title);
        // Building WXEntryActivity with the answer intent runs its setup, which shows the toast
        // checked next.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Resetting is needed because the WeChat toast would otherwise still be the latest, and
        // the Weibo wait would pass at once.
        ShadowToast.reset();
        ShareActivity again = Products.open(ShareActivity.class, host -> ShareActivity.startActivity(host, product, seller, ""));
        again.findViewById(R.id.share_sinaweibo).performClick();
        TestSupport.waitFor("Weibo's answer", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The Weibo text is built from the price 66, the title, and product.url in that order.
        assertEquals("发现了一个超值商品，只要66元：分享的台灯，点击查看：http://shop.example/product/g101",
                WeiboShareSDK.posts.get(WeiboShareSDK.posts.size() - 1).text);
    }

    @Test
    public void aProductWithoutAPictureStillGoesToWeChat() {
        TestSupport.server();
        LoginApis.clearUser();
        TestSupport.registerAndLogin("13860010102", "share102");
        BaseProduct product = new BaseProduct();
        product.setTitle("无图的台灯");
        product.setName("无图的台灯");
        product.setPrice(55);
        product.url = "http://shop.example/product/g102";
        BaseUser seller = new BaseUser();
        seller.id = "g-seller-102";

        ShareActivity share = Products.open(ShareActivity.class, host -> ShareActivity.startActivity(host, product, seller, ""));
        share.findViewById(R.id.share_weixin).performClick();
        TestSupport.waitFor("WeChat's answer", () -> shadowOf(share).peekNextStartedActivity() != null);
        // With mainImage null, the share is still recorded with the same title pattern, here using
        // the price 55.
        assertEquals("在惠享只要55元：无图的台灯", WXAPIFactory.shares.get(WXAPIFactory.shares.size() - 1).message.title);
    }
}
