package com.bravero.ymctoc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.Catalog;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymctoc.ui.widget.BannerView;
import com.bravero.ymctoc.ui.widget.HomeFloorsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void homeShowsTheServersBannersFloorsLabelsAndNewestProducts() {
        TestSupport.server();
        String seller = Catalog.seller("13810010001");
        Catalog.product(seller, "九成新机械键盘", 199, "笔记本", "北京", 39.91, 116.40);
        Catalog.product(seller, "二手单反相机", 2300, "相机", "上海", 31.23, 121.47);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View home = activity.findViewById(R.id.scrollableLayout);
        final BannerView banners = (BannerView) activity.findViewById(R.id.bannerView);
        final HomeFloorsView floors = (HomeFloorsView) activity.findViewById(R.id.home_floors_view);
        TestSupport.waitFor("the home floors", () -> floors.getChildCount() > 0);
        final ListView goods = (ListView) activity.findViewById(R.id.list_view);
        TestSupport.waitFor("the home's products", () -> texts(goods).contains("二手单反相机"));

        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(3, banners.getViewPager().getAdapter().getCount());
        assertEquals(2, floors.getChildCount());
        List<String> labels = texts(activity.findViewById(R.id.categoryLabelView));
        assertTrue(labels.toString(), labels.contains("手机") && labels.contains("学生党"));
        List<String> products = texts(goods);
        assertTrue(products.toString(), products.indexOf("二手单反相机") < products.indexOf("九成新机械键盘"));
    }

    /** The texts that the view and its children show. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
