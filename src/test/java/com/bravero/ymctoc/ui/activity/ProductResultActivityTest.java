/*
 * Robolectric tests that open ProductResultActivity the way a keyword search does and then drive
 * its sort list, filter panel, category drop-down, paging and area menu. Each test first seeds
 * sellers and products through Catalog, then calls search, which builds and sets up the activity.
 * Results load asynchronously, so every check waits with TestSupport.waitFor on the titles that
 * Catalog.resultTitles reads from the activity before asserting their exact order.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravero.ymctoc.Catalog;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.http.request.SearchKeyword;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.fragment.ProductResultFragment;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductResultActivityTest {

    /** The results of a keyword search, as SearchActivity opens them. */
    private static ProductResultActivity search(String keyword) {
        TestSupport.server();
        SearchKeyword searchKeyword = new SearchKeyword();
        searchKeyword.setKeyword(keyword);
        // The keyword travels as a SearchKeyword object in the "search_key_word" extra, and
        // "search_from" marks the search as coming from the home search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductResultActivity.class)
                .putExtra("search_from", Search.SEARCH_FROM.HOME_SEARCH)
                .putExtra("search_key_word", searchKeyword);
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned, but the results may not have arrived yet.
        return Robolectric.buildActivity(ProductResultActivity.class, intent).setup().get();
    }

    @Test
    public void resultsFollowTheChosenSortAndFilter() {
        String seller = Catalog.seller("13810010005");
        Catalog.product(seller, "琥珀手串", 300, "箱包", "北京", 39.91, 116.40);
        Catalog.product(seller, "琥珀吊坠", 100, "箱包", "北京", 39.91, 116.40);
        Catalog.product(seller, "琥珀摆件", 200, "家具", "北京", 39.91, 116.40);
        final ProductResultActivity activity = search("琥珀");
        TestSupport.waitFor("the results", () -> Catalog.resultTitles(activity).size() == 3);
        // Before any sort is chosen, the product priced 200 comes first, so the starting order is
        // neither cheapest-first nor dearest-first.
        assertEquals("琥珀摆件", Catalog.resultTitles(activity).get(0));

        ListView sorts = (ListView) activity.findViewById(R.id.list_sort);
        // Clicking sort row 3 gives the prices in rising order: 100, 200, 300.
        sorts.performItemClick(null, 3, 3);
        // The condition checks the first title as well as the count, because the count is already
        // 3 while the list still holds the old order.
        TestSupport.waitFor("the cheapest first", () -> Catalog.resultTitles(activity).size() == 3 && Catalog.resultTitles(activity).get(0).equals("琥珀吊坠"));
        assertEquals("[琥珀吊坠, 琥珀摆件, 琥珀手串]", Catalog.resultTitles(activity).toString());

        // With a maximum price of 250 the product priced 300 drops out, and the two that remain
        // keep the cheapest-first order chosen above.
        activity.findViewById(R.id.button_search).performClick();
        ((EditText) activity.findViewById(R.id.price_max_edittext)).setText("250");
        activity.findViewById(R.id.product_filter_confirm).performClick();
        TestSupport.waitFor("the filtered results", () -> Catalog.resultTitles(activity).size() == 2);
        assertEquals("[琥珀吊坠, 琥珀摆件]", Catalog.resultTitles(activity).toString());
    }

    @Test
    public void aMaxPriceBeyondTheIntRangeFiltersWithoutAnUpperBound() {
        String seller = Catalog.seller("13810010019");
        Catalog.product(seller, "黄铜台灯", 300, "家具", "北京", 39.91, 116.40);
        final ProductResultActivity activity = search("黄铜台灯");
        TestSupport.waitFor("the results", () -> Catalog.resultTitles(activity).size() == 1);

        activity.findViewById(R.id.button_search).performClick();
        ((EditText) activity.findViewById(R.id.price_max_edittext)).setText("99999999999");
        activity.findViewById(R.id.product_filter_confirm).performClick();
        TestSupport.waitFor("the filtered results", () -> Catalog.resultTitles(activity).size() == 1);
        assertEquals("黄铜台灯", Catalog.resultTitles(activity).get(0));
    }

    @Test
    public void theCategoryDropDownFiltersByAWholeParentOrItsFirstChild() {
        String seller = Catalog.seller("13810010008");
        Catalog.product(seller, "松木书架", 300, "家具", "北京", 39.91, 116.40);
        Catalog.product(seller, "松木砧板", 60, "厨具", "北京", 39.91, 116.40);
        Catalog.product(seller, "松木手机壳", 30, "手机", "北京", 39.91, 116.40);
        final ProductResultActivity activity = search("松木");
        TestSupport.waitFor("the results", () -> Catalog.resultTitles(activity).size() == 3);
        final ListView parents = (ListView) activity.findViewById(R.id.list_category_parent);
        ListView children = (ListView) activity.findViewById(R.id.list_category_child);
        // The parent rows load separately from the results, so the test waits for them before
        // tapping row 4.
        TestSupport.waitFor("the categories", () -> Catalog.rows(parents).contains("家居生活"));

        parents.performItemClick(null, 4, 4);
        // The child list opens with a row for the whole parent, followed by that parent's own
        // children.
        assertEquals("[全部家居生活, 家具, 厨具, 家电]", Catalog.rows(children).toString());
        children.performItemClick(null, 0, 0);
        // The whole-parent row matches both the 家具 and the 厨具 product and excludes the 手机 one,
        // which gives 2 results.
        TestSupport.waitFor("the whole parent", () -> Catalog.resultTitles(activity).size() == 2);
        assertEquals("[松木砧板, 松木书架]", Catalog.resultTitles(activity).toString());
        // Tapping the parent again reopens its child list before child row 1 is picked, and that
        // row matches only the 家具 product.
        parents.performItemClick(null, 4, 4);
        children.performItemClick(null, 1, 1);
        TestSupport.waitFor("the first child", () -> Catalog.resultTitles(activity).size() == 1);
        assertEquals("松木书架", Catalog.resultTitles(activity).get(0));
    }

    @Test
    public void pagingStopsAtTheEnd() {
        String seller = Catalog.seller("13810010006");
        // Products 1 to 25 are priced 11 to 35, which is more than the 20 titles the first page
        // holds.
        for (int i = 1; i <= 25; i++) {
            Catalog.product(seller, "薄荷糖盒 " + i, 10 + i, "厨具", "上海", 31.23, 121.47);
        }
        final ProductResultActivity activity = search("薄荷糖盒");
        TestSupport.waitFor("the first page", () -> Catalog.resultTitles(activity).size() == 20);
        final ProductResultFragment results = (ProductResultFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment);

        // onPreLoad asks for the next page, which adds the remaining 5 for a total of 25.
        results.onPreLoad();
        TestSupport.waitFor("the second page", () -> Catalog.resultTitles(activity).size() == 25);
        final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.listview);
        // A further load finds nothing more, and the footer then shows the end-of-list text.
        results.onPreLoad();
        TestSupport.waitFor("the end of the list", () -> Catalog.allTexts(list.getFooterLayout()).contains("没有更多了"));
        // Once the end is reached, another load must neither add rows nor reorder them; the count
        // stays 25 and product 25 stays first.
        results.onPreLoad();
        assertEquals(25, Catalog.resultTitles(activity).size());
        assertEquals("薄荷糖盒 25", Catalog.resultTitles(activity).get(0));
    }

    @Test
    public void onALocatedPhoneTheAreaMenuOffersThePhonesCityFirst() {
        TestSupport.server();
        // The phone's position is set before LaunchActivity runs, and the guide is marked as shown
        // so that setting it up goes through the launch path that stores "location_city_name" in
        // ConfigUtils.
        Catalog.phoneAt(39.91, 116.40);
        LaunchActivity.guideShowed();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        TestSupport.waitFor("the city of the phone", () -> ConfigUtils.getString("location_city_name") != null);
        final ProductResultActivity activity = search("琥珀");
        final ListView provinces = (ListView) activity.findViewById(R.id.list_province);
        // The test waits for more than one row, so that the full area list has arrived before the
        // first row is checked.
        TestSupport.waitFor("the areas", () -> provinces.getAdapter().getCount() > 1);
        assertEquals("北京", Catalog.rows(provinces).get(0));
    }

    @Test
    public void aSearchWithoutResultsShowsTheEmptyView() {
        // No product is seeded, so the keyword matches nothing.
        final ProductResultActivity activity = search("不存在的宝贝名");
        final View empty = activity.findViewById(R.id.search_empty_layout);
        TestSupport.waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertTrue(Catalog.resultTitles(activity).isEmpty());
    }
}
