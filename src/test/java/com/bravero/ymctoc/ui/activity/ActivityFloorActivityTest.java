/*
 * Opens ActivityFloorActivity the way a push does and checks the list it loads from the server.
 * startActivityFromPush only starts an intent, so each test takes that intent from the
 * application's shadow and builds the activity from it. The activity's extras are therefore
 * exactly the ones the method sets. A known activity id must fill the list with its floors and
 * products and show its name in the title bar. An unknown id must show the network error view.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.bravero.ymctoc.Catalog;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityFloorActivityTest {

    @Test
    public void anActivityPageShowsItsFloorsAndTheirProducts() {
        TestSupport.server();
        String seller = Catalog.seller("13810010003");
        // The product's name is what the wait below looks for. The activity record is then taken
        // as the first entry of the store's activities collection.
        Catalog.product(seller, "备用手机 电池耐用", 260, "手机", "上海", 31.22, 121.46);
        Map<String, Object> activityRecord = Catalog.store().all("activities").get(0);

        // Arguments are the application context, the activity id, the name shown in the title bar
        // and an empty last value.
        ActivityFloorActivity.startActivityFromPush(RuntimeEnvironment.getApplication(), (String) activityRecord.get("id"), "数码焕新季", "");
        ActivityFloorActivity activity = Robolectric.buildActivity(ActivityFloorActivity.class,
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
        // Floors load asynchronously; the seeded product's name showing up in the rows means the
        // list has loaded.
        TestSupport.waitFor("the activity's floors", () -> Catalog.rows(list).contains("备用手机 电池耐用"));

        List<String> texts = Catalog.rows(list);
        // Besides the product, the rows must contain both of the other texts. Passing the row
        // texts as the message shows what was actually listed if this fails.
        assertTrue(texts.toString(), texts.contains("焕新好物") && texts.contains("精选手机"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_content).getVisibility());
        assertTrue(Catalog.texts(activity.findViewById(R.id.title_bar)).contains("数码焕新季"));
    }

    @Test
    public void anEndedActivityShowsTheServersMessage() {
        TestSupport.server();
        // "no-such-activity" matches no record, so the server refuses, and the error view must
        // become visible instead of the content.
        ActivityFloorActivity.startActivityFromPush(RuntimeEnvironment.getApplication(), "no-such-activity", "旧活动", "");
        ActivityFloorActivity activity = Robolectric.buildActivity(ActivityFloorActivity.class,
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final View error = activity.findViewById(R.id.network_error_view);
        TestSupport.waitFor("the refusal", () -> error.getVisibility() == View.VISIBLE);
    }
}
