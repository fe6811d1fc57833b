/*
 * Opens BannerProductActivity with a Banner extra and checks that the list it loads from the
 * server holds the banner's products. Two products in different categories are seeded, and only
 * the phone must show. The banner's name must appear in the title bar.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.bravero.ymctoc.Catalog;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.Banner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerProductActivityTest {

    @Test
    public void aProductBannerListsTheProductsItChooses() {
        TestSupport.server();
        String seller = Catalog.seller("13810010002");
        Catalog.product(seller, "双卡手机 九成新", 880, "手机", "北京", 39.92, 116.41);
        Catalog.product(seller, "实木书桌", 300, "家具", "北京", 39.92, 116.41);
        // Only the id and name are set; the id decides which products the server returns for the
        // banner.
        Banner banner = new Banner();
        banner.bannerId = "b1";
        banner.bannerName = "手机专场";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerProductActivity.class)
                .putExtra("banner", banner);

        BannerProductActivity activity = Robolectric.buildActivity(BannerProductActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
        // Rows load asynchronously; the phone product showing up means the list has loaded.
        TestSupport.waitFor("the banner's products", () -> Catalog.rows(list).contains("双卡手机 九成新"));

        List<String> texts = Catalog.rows(list);
        assertTrue(Catalog.texts(activity.findViewById(R.id.title_bar_banner)).contains("手机专场"));
        // Absence is checked only after the expected row appeared, so a row missing only because
        // loading had not finished cannot make this pass.
        assertFalse(texts.toString(), texts.contains("实木书桌"));
    }
}
