/*
 * Drives the home tab of MainActivity against the test server. The first test seeds two products
 * and checks what the home draws from the server: banners, floors, category labels, newest
 * products first, the discount view and a float layer dialog. The second test clicks a product
 * banner, a web banner and a floor image, and checks which screen each starts and what it carries.
 * Both tests wait for the floors before reading anything, because the home fills in after setup.
 */
package com.bravero.ymctoc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bravero.ymctoc.Catalog;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.ui.activity.ActivityFloorActivity;
import com.bravero.ymctoc.ui.activity.BannerProductActivity;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymctoc.ui.activity.WebViewActivity;
import com.bravero.ymctoc.ui.widget.BannerView;
import com.bravero.ymctoc.ui.widget.HomeFloorsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void homeShowsTheServersBannersFloorsLabelsAndNewestProducts() {
        TestSupport.server();
        String seller = Catalog.seller("13810010001");
        Catalog.product(seller, "九成新机械键盘", 199, "笔记本", "北京", 39.91, 116.40);
        // The camera is added after the keyboard and must be listed above it.
        Catalog.product(seller, "二手单反相机", 2300, "相机", "上海", 31.23, 121.47);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View home = activity.findViewById(R.id.scrollableLayout);
        final BannerView banners = (BannerView) activity.findViewById(R.id.bannerView);
        final HomeFloorsView floors = (HomeFloorsView) activity.findViewById(R.id.home_floors_view);
        // The floors and the product list fill in separately, so each gets its own wait.
        TestSupport.waitFor("the home floors", () -> floors.getChildCount() > 0);
        final ListView goods = (ListView) activity.findViewById(R.id.list_view);
        TestSupport.waitFor("the home's products", () -> Catalog.rows(goods).contains("二手单反相机"));

        assertEquals(View.VISIBLE, home.getVisibility());
        // No banners or floors are seeded here, so these counts come from the test server's own
        // data.
        assertEquals(3, banners.getViewPager().getAdapter().getCount());
        assertEquals(2, floors.getChildCount());
        List<String> labels = Catalog.texts(activity.findViewById(R.id.categoryLabelView));
        assertTrue(labels.toString(), labels.contains("手机") && labels.contains("学生党"));
        List<String> products = Catalog.rows(goods);
        // A missing keyboard would give indexOf -1, and then the check fails instead of passing.
        assertTrue(products.toString(), products.indexOf("二手单反相机") < products.indexOf("九成新机械键盘"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.discount_activity_view).getVisibility());
        // The float layer is a dialog that appears later, so the test waits until the latest
        // dialog is showing and holds the layer's content view.
        TestSupport.waitFor("the float layer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.home_layer_content) != null);
    }

    @Test
    public void aBannerOrAFloorOpensItsTarget() {
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ShadowActivity screen = shadowOf(activity);
        BannerView banners = (BannerView) activity.findViewById(R.id.bannerView);
        final HomeFloorsView floors = (HomeFloorsView) activity.findViewById(R.id.home_floors_view);
        TestSupport.waitFor("the home floors", () -> floors.getChildCount() > 0);
        // The banner's image views are read from the private field imageViews by reflection, so
        // renaming that field breaks this test.
        View[] bannerImages = ReflectionHelpers.getField(banners, "imageViews");

        bannerImages[0].performClick();
        TestSupport.waitFor("the banner's screen", () -> screen.peekNextStartedActivity() != null);
        Intent products = screen.getNextStartedActivity();
        assertEquals(BannerProductActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("手机专场", ((Banner) products.getSerializableExtra("banner")).getBannerName());

        // Moves to the third page so that the web banner is current when its image is clicked.
        banners.getViewPager().setCurrentItem(2);
        bannerImages[2].performClick();
        TestSupport.waitFor("the web banner's page", () -> screen.peekNextStartedActivity() != null);
        Intent page = screen.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("交易指南", ((Banner) page.getSerializableExtra("banner")).getBannerName());

        ArrayList<View> floorImages = new ArrayList<>();
        // Floor images are found by a content description equal to the floor_modal_element string,
        // not by id. The first one in the second floor is clicked.
        floors.getChildAt(1).findViewsWithText(floorImages, activity.getString(R.string.floor_modal_element),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        floorImages.get(0).performClick();
        // Read without waiting, so this click must start its screen at once, unlike the banners.
        Intent floorPage = screen.getNextStartedActivity();
        assertEquals(ActivityFloorActivity.class.getName(), floorPage.getComponent().getClassName());
        assertEquals("数码焕新季", floorPage.getStringExtra("activity_name"));
    }
}
