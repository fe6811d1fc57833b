/*
 * Drives the main screen's nearby tab against the test server, from opening the tab to changing
 * cities. A seller's two products in different cities and a phone position are set up, and the
 * list must then hold only the product of the phone's city. The test then follows the search entry
 * and the city picker through the intents Robolectric records, and feeds the picker's result back
 * by hand. Each waitFor polls until the asynchronous load reaches the list, so the assertions
 * after it see settled rows.
 */
package com.bravero.ymctoc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.Catalog;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymctoc.ui.activity.SearchActivity;
import com.bravero.ymctoc.ui.activity.SelectCityActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NearbyCityFragmentTest {

    @Test
    public void theNearbyPageShowsWhatIsAroundThePhoneThenThePickedCitysProducts() {
        // The server comes up before any catalog data is written, since every later call and
        // screen talks to it.
        TestSupport.server();
        String seller = Catalog.seller("13810010008");
        // The phone at 39.91, 116.40 is a few hundredths of a degree from this product at 39.93,
        // 116.42, and several degrees from the second one at 31.23, 121.47. Only this product is
        // expected around the phone.
        Catalog.product(seller, "旧书架 胡同自提", 80, "家具", "北京", 39.93, 116.42);
        Catalog.product(seller, "旧书架 弄堂自提", 90, "家具", "上海", 31.23, 121.47);
        Catalog.phoneAt(39.91, 116.40);

        // The fourth child of the tab bar opens the nearby page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_tab_view)).getChildAt(3).performClick();
        final MainActivity screenOf = main;
        // The list view exists only once the tab's fragment is laid out, so the test waits for it
        // before reading it.
        TestSupport.waitFor("the nearby page", () -> screenOf.findViewById(R.id.nearby_listview) != null);
        // getRefreshableView gives the inner ListView, whose rows Catalog.rows reads.
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.nearby_listview)).getRefreshableView();
        // A row's text is expected to be the title, a comma, and the description.
        TestSupport.waitFor("the products around the phone", () -> Catalog.rows(list).contains("旧书架 胡同自提,旧书架 胡同自提，自用闲置"));
        // The rows' text is the failure message, so a failing run shows what was listed.
        assertFalse(Catalog.rows(list).toString(), Catalog.rows(list).toString().contains("弄堂"));
        assertEquals("北京", ((TextView) main.findViewById(R.id.cityname)).getText().toString());

        ShadowActivity screen = shadowOf(main);
        main.findViewById(R.id.search_layout).performClick();
        // getNextStartedActivity takes the intent the search click started off Robolectric's
        // queue.
        Intent search = screen.getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets the current city as a serialized YMCtoCArea under "nearby_city".
        assertEquals("北京", ((YMCtoCArea) search.getSerializableExtra("nearby_city")).getName());

        main.findViewById(R.id.cityLayout).performClick();
        // The picker is started for a result. Its intent is kept so the result can be matched back
        // to it.
        Intent pickerIntent = screen.getNextStartedActivityForResult().intent;
        // Building the picker from that intent lets it see whatever the nearby page passed.
        final SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, pickerIntent).setup().get();
        // The test waits for the city list to fill before picking from it.
        TestSupport.waitFor("the cities", () -> ((ListView) picker.findViewById(R.id.city_listview)).getAdapter().getCount() > 3);
        Catalog.pickCity(picker, "上海");
        ShadowActivity pickerScreen = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, pickerScreen.getResultCode());
        // The picker and main are built separately, so nothing delivers the result between them.
        // receiveResult hands main the picker's code and intent, as onActivityResult would get
        // them.
        screen.receiveResult(pickerIntent, pickerScreen.getResultCode(), pickerScreen.getResultIntent());

        // The list reloads asynchronously for the picked city, so the test polls until the
        // Shanghai product shows.
        TestSupport.waitFor("the picked city's products", () -> Catalog.rows(list).toString().contains("弄堂"));
        assertFalse(Catalog.rows(list).toString().contains("胡同"));
        assertEquals("上海", ((TextView) main.findViewById(R.id.cityname)).getText().toString());

        // Nearest first: the page offers to go back to the phone's city, and goes there.
        ((ListView) main.findViewById(R.id.list_sort)).performItemClick(null, 2, 2);
        // Only the second line of the dialog text is compared: the offer to return to the phone's
        // city.
        assertEquals("你现在位于北京，要切换到北京看离你最近的宝贝吗？", Products.dialogText().split("\n")[1]);
        // Accepting the dialog switches back, which the next wait checks through the list and the
        // city name.
        Steps.tapDialogButton(true);
        TestSupport.waitFor("the phone's city again", () -> Catalog.rows(list).toString().contains("胡同"));
        assertEquals("北京", ((TextView) main.findViewById(R.id.cityname)).getText().toString());
    }
}
