/*
 * Exercises the flash-sale stage screen with stages written straight into the Deals store. The
 * stage helper inserts a platform stage at an offset from now: a positive offset makes a coming
 * stage, a negative one a running stage. Tests wait until the ViewPager holds more than one page,
 * pick a tab by its start time, and check three things. These are the reminder flow, the seller's
 * enrollment button, and that a running stage sets the buy price and refuses new reminders.
 * Deals.settle runs inside each wait before views are read.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.DiscountApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import backend.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiscountStageActivityTest {

    /** A flash-sale stage of the platform with these products, starting in startInHours hours. */
    private static Map<String, Object> stage(double startInHours, String... productIds) {
        // Example: 1.5 hours gives start = now + 5,400,000 ms, and the stage ends 10,800,000 ms
        // later. -1 gives a stage that began an hour ago and has two hours left to run.
        long start = System.currentTimeMillis() + (long) (startInHours * 3600 * 1000);
        List<String> ids = new ArrayList<>();
        for (String id : productIds) {
            ids.add(id);
        }
        // With percentDiscount 70, the tests expect a 1000 product to show 700 and a 200 product
        // to sell at 140.00. Setting enrollable to false keeps this stage from being taken for the
        // daily sale that EnrollActivityTest.dailySale looks up.
        return Deals.store().insert("discount_activities", Call.ok("activityDesc", "测试闪购", "percentDiscount", 70,
                "enrollable", false, "startTime", start, "endTime", start + 3 * 3600 * 1000L, "productIds", ids));
    }

    @Test
    public void aReminderSetOnAComingStageShowsOnTheRemindedList() {
        String seller = Deals.user("13830010121");
        Map<String, Object> drone = Deals.product(seller, "航拍无人机", 1000, 3);
        Map<String, Object> coming = stage(1.5, (String) drone.get("id"));
        Deals.user("13830010122");

        DiscountStageActivity stages = Robolectric.buildActivity(DiscountStageActivity.class).setup().get();
        ViewPager pager = stages.findViewById(R.id.view_pager);
        TestSupport.waitFor("the stages", () -> {
            Deals.settle();
            // More than one page must be present before the coming stage's tab is searched for.
            return pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
        });
        // The coming stage's tab is named by its start time.
        String title = new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(
                ((Number) coming.get("startTime")).longValue())) + "开抢";
        // index stays -1 if no tab title matches; if several match, the last one wins.
        int index = -1;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(pager.getAdapter().getPageTitle(i)))) {
                index = i;
            }
        }
        // The tab is chosen by its title rather than its position, because the order of stages in
        // the pager is not fixed here.
        pager.setCurrentItem(index);
        TestSupport.waitFor("the coming stage's products", () -> {
            Deals.settle();
            return Deals.texts(pager).contains("航拍无人机") && Deals.texts(pager).contains("提醒我");
        });
        // The full text list is the assertion message, so a failure shows what the page held.
        assertTrue(Deals.texts(pager), Deals.texts(pager).contains("700"));
        Deals.withText(pager, "提醒我").performClick();
        // The tap counts as done only once a row appears in the store's discount_reminds table.
        TestSupport.waitFor("the reminder", () -> !Deals.store().all("discount_reminds").isEmpty());

        // A separate reminded-list screen is built afterwards, and it must list the product the
        // reminder was set on.
        MyDiscountRemindActivity reminded = Robolectric.buildActivity(MyDiscountRemindActivity.class).setup().get();
        TestSupport.waitFor("the reminded list", () -> {
            Deals.settle();
            return Deals.texts(reminded.getWindow().getDecorView()).contains("航拍无人机");
        });
    }

    @Test
    public void theSellersButtonOpensTheEnrollmentOfTheActivityOfTheStages() {
        String seller = Deals.user("13830010125");
        Deals.product(seller, "蓝牙音箱", 300, 2);
        DiscountStageActivity stages = Robolectric.buildActivity(DiscountStageActivity.class).setup().get();
        ViewPager pager = stages.findViewById(R.id.view_pager);
        TestSupport.waitFor("the stages", () -> {
            Deals.settle();
            return pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
        });
        // The enrollment screen is built from the intent the seller button started, so it receives
        // whatever activity the stage screen passed.
        stages.findViewById(R.id.tv_seller_enroll).performClick();
        EnrollActivity enroll = Robolectric.buildActivity(EnrollActivity.class,
                shadowOf(stages).getNextStartedActivity()).setup().get();
        TestSupport.waitFor("the seller's products to enroll", () -> {
            Deals.settle();
            // The wait ends only when an enroll button shows in the list, proving the seller's
            // products loaded for that activity.
            return Deals.withText(enroll.findViewById(R.id.listview), "报名") != null;
        });
        assertTrue(Deals.texts(enroll.getWindow().getDecorView()).contains("蓝牙音箱"));
    }

    @Test
    public void aRunningSaleSellsAtItsPriceAndTakesNoMoreReminders() {
        String seller = Deals.user("13830010123");
        Map<String, Object> kettle = Deals.product(seller, "手冲壶", 200, 3);
        Map<String, Object> running = stage(-1, (String) kettle.get("id"));
        Deals.user("13830010124");
        Deals.address("郑一", "13830010124");

        // buyNow runs the buy-now path for one unit; 200 at 70 percent gives the 140.00 total
        // checked next.
        OrderConfirmActivity confirm = OrderConfirmActivityTest.buyNow(kettle, 1);
        assertTrue(Deals.texts(confirm.getWindow().getDecorView()).contains("实付款：|¥140.00"));

        // A one-element array lets the anonymous callback hand back the failure message. Only
        // onFailed is overridden, so a success leaves it null and the wait below is never met.
        final String[] refused = new String[1];
        // The reminder is requested through DiscountApis directly, because the running stage
        // offers no reminder button to tap.
        DiscountApis.requestSetDiscountRemind(DiscountApis.RemindAction.remind, (String) kettle.get("id"),
                (String) running.get("id"), new ResponseCallbackImpl<BaseResponse>() {
                    @Override
                    public void onFailed(Throwable t, int code) {
                        refused[0] = t.getMessage();
                    }
                });
        TestSupport.waitFor("the refusal", () -> refused[0] != null);
        assertEquals("活动已开始，不能再设置提醒", refused[0]);
    }
}
