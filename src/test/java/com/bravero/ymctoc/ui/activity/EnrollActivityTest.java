/*
 * Tests a seller enrolling products in a platform discount activity, run through Robolectric
 * screens against the store that Deals keeps. EnrollActivity lists the seller's products.
 * DiscountEnrollActivity takes a price and a date, the date coming from
 * DiscountDateSelectedActivity, and then submits. Robolectric only records the intent a screen
 * starts, so each later screen is built by hand from that intent. The checks are then made against
 * the stored enrollment or the stage's goods. One test covers a refused price that the seller
 * accepts at the platform's figure; another covers a limited banner whose form stays open when its
 * rules are tapped.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.DiscountApis;
import com.bravero.ymctoc.liequnet.api.EnrollApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.DiscountProductsResult;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EnrollActivityTest {

    /** The platform's daily sale that sellers enroll in (its first stage heads the others). */
    private static Map<String, Object> dailySale() {
        for (Map<String, Object> stage : Deals.store().all("discount_activities")) {
            // Boolean.TRUE.equals treats a missing or null "enrollable" as false. A null
            // activityId picks a stage that heads others rather than one filed under an activity.
            if (Boolean.TRUE.equals(stage.get("enrollable")) && stage.get("activityId") == null) {
                return stage;
            }
        }
        // Thrown when the store holds no such stage, so a test fails here instead of on a null
        // sale later.
        throw new AssertionError("no activity to enroll in");
    }

    @Test
    public void anEnrollmentWithAPriceAndADateShowsInTheActivity() {
        String seller = Deals.user("13830010131");
        Deals.product(seller, "机械键盘", 300, 5);
        Map<String, Object> sale = dailySale();

        EnrollActivity enroll = Robolectric.buildActivity(EnrollActivity.class,
                new Intent().putExtra("activity_id", (String) sale.get("id"))).setup().get();
        // Deals.settle runs on every poll, so pending work is processed before the window's texts
        // are read again.
        TestSupport.waitFor("the seller's products", () -> {
            Deals.settle();
            return Deals.texts(enroll.getWindow().getDecorView()).contains("机械键盘");
        });
        // Taps the row's "报名" button, and the dialog's "确认报名" confirms it. Only then does
        // EnrollActivity start the editor.
        Deals.withText(enroll.findViewById(R.id.listview), "报名").performClick();
        Deals.dialogButton("确认报名");
        // getNextStartedActivity consumes the recorded intent. The next call therefore returns
        // only screens started after this one.
        Intent editIntent = shadowOf(enroll).getNextStartedActivity();
        DiscountEnrollActivity edit = Robolectric.buildActivity(DiscountEnrollActivity.class, editIntent).setup().get();
        Deals.settle();

        // The price on the editor's keyboard: at most 8 折 of 300.
        edit.findViewById(R.id.rl_set_price_layout).performClick();
        // Each key is a button of the price keyboard dialog, pressed in turn: 2, 3 and 0 build
        // 230, and "确定" closes it. The result, 230, lies under 240, which is 8 折 of 300.
        for (String key : new String[]{"2", "3", "0", "确定"}) {
            Deals.dialogButton(key);
        }
        Deals.settle();
        assertEquals("230", ((TextView) edit.findViewById(R.id.tv_price)).getText().toString());
        edit.findViewById(R.id.rl_enroll_date).performClick();
        Intent dateIntent = shadowOf(edit).getNextStartedActivity();
        DiscountDateSelectedActivity dates = Robolectric.buildActivity(DiscountDateSelectedActivity.class, dateIntent).setup().get();
        Deals.settle();
        CaldroidFragment calendar = (CaldroidFragment) dates.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The sale's own start time is chosen, so the date sent with the enrollment falls on a day
        // of that sale.
        long day = ((Number) sale.get("startTime")).longValue();
        // Calls the calendar's listener directly with a null view, as a tap on that day would.
        calendar.getCaldroidListener().onSelectDate(new Date(day), null);
        assertTrue(dates.isFinishing());
        // Robolectric does not pass results between activities built by hand. The date screen's
        // result intent is therefore handed to the editor under the same request intent.
        shadowOf(edit).receiveResult(dateIntent, Activity.RESULT_OK, shadowOf(dates).getResultIntent());
        // Both sides format with the default time zone. The date shown must equal the formatted
        // start day.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(day)),
                ((TextView) edit.findViewById(R.id.tv_enroll_date)).getText().toString());
        ((CheckBox) edit.findViewById(R.id.cb_agreement)).setChecked(true);
        edit.findViewById(R.id.tv_submit_commit).performClick();
        // The editor finishing is taken as the sign that the server accepted the enrollment.
        TestSupport.waitFor("the enrollment", edit::isFinishing);

        // A one-element array lets the anonymous callback store its result from inside, since a
        // plain local would have to be final.
        final DiscountProductsResult[] stage = new DiscountProductsResult[1];
        DiscountApis.requestStageGoods((String) sale.get("id"), new ResponseCallbackImpl<DiscountProductsResult>(DiscountProductsResult.class) {
            @Override
            public void onSuccess(DiscountProductsResult result) {
                stage[0] = result;
            }
        });
        TestSupport.waitFor("the stage", () -> stage[0] != null);
        com.bravero.ymctoc.net.model.BaseProduct keyboard = null;
        // Keeps the last product with the name. The seller has one such product, so that is the
        // one enrolled above.
        for (com.bravero.ymctoc.net.model.BaseProduct product : stage[0].getProducts()) {
            if ("机械键盘".equals(product.getName())) {
                keyboard = product;
            }
        }
        // Compares doubles with a tolerance of 0.001, so 230.0 read back as, for example, 229.9999
        // still passes.
        assertEquals(230.0, keyboard.getProductDiscountInfo().getDiscountPrice(), 0.001);
    }

    @Test
    public void aPriceAboveTheActivitysDiscountWaitsForTheSellerToAcceptThePlatformsPrice() {
        String seller = Deals.user("13830010132");
        Map<String, Object> mouse = Deals.product(seller, "无线鼠标", 300, 2);
        Map<String, Object> sale = dailySale();
        final Object[] answer = new Object[1];
        // Enrolls through the API directly rather than the screens: 280 for a product priced at
        // 300. The date is the sale's start day in the yyyy-MM-dd form that the editor shows.
        EnrollApis.requestEnrollDiscount((String) sale.get("id"), (String) mouse.get("id"), 280, 1,
                new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(((Number) sale.get("startTime")).longValue())),
                new ResponseCallbackImpl<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        answer[0] = result;
                    }
                });
        // Waits only for a response to arrive. The review outcome is checked through the list
        // below.
        TestSupport.waitFor("the review", () -> answer[0] != null);

        EnrollActivity enroll = Robolectric.buildActivity(EnrollActivity.class,
                new Intent().putExtra("activity_id", (String) sale.get("id"))).setup().get();
        TestSupport.waitFor("the refused price", () -> {
            Deals.settle();
            // The pattern needs "价格未通过" followed directly by "确认价格", as Deals.texts joins the
            // texts with "|". The refused row and its button must therefore sit together.
            return Deals.texts(enroll.getWindow().getDecorView()).contains("价格未通过|确认价格");
        });
        Deals.withText(enroll.findViewById(R.id.listview), "确认价格").performClick();
        DiscountEnrollActivity review = Robolectric.buildActivity(DiscountEnrollActivity.class,
                shadowOf(enroll).getNextStartedActivity()).setup().get();
        Deals.settle();
        // 240.00 is the 8 折 ceiling of 300, below the 280 offered, which is why the price was
        // refused.
        assertTrue(Deals.texts(review.getWindow().getDecorView()).contains("平台建议活动价240.00元"));
        review.findViewById(R.id.tv_agree_update_price).performClick();
        TestSupport.waitFor("the accepted price", review::isFinishing);
        Map<String, Object> enrollment = null;
        // Scans every enrollment for the mouse's product id and keeps the last match.
        for (Map<String, Object> each : Deals.store().all("enrollments")) {
            if (mouse.get("id").equals(each.get("productId"))) {
                enrollment = each;
            }
        }
        // The state is compared with the exact string the store holds.
        assertEquals("SUCESS_EXERCISE", enrollment.get("state"));
        assertEquals(240.0, ((Number) enrollment.get("discountPrice")).doubleValue(), 0.001);
    }

    /** A limited banner's enrollment form has no discount activity: its rules button leaves it open. */
    @Test
    public void aLimitedBannersEnrollmentStaysOpenWhenItsRulesAreTapped() {
        String seller = Deals.user("13830010133");
        Deals.product(seller, "蓝牙耳机", 200, 3);
        // Inserting the record into "banners" gives it the "id" that the Banner below reads back
        // from the same map.
        Map<String, Object> record = new HashMap<>();
        record.put("bannerName", "耳机专场");
        record.put("bannerType", 1);
        record.put("limitedActivity", true);
        Deals.store().insert("banners", record);
        Banner banner = new Banner();
        // The Banner passed to the screen mirrors the stored record, so the screen's requests
        // refer to it by the same id.
        banner.bannerId = (String) record.get("id");
        banner.bannerName = "耳机专场";
        banner.setLimitedActivity(true);

        // The form is opened with a "banner" extra in place of "activity_id", so no discount
        // activity is involved.
        EnrollActivity enroll = Robolectric.buildActivity(EnrollActivity.class,
                new Intent().putExtra("banner", banner)).setup().get();
        TestSupport.waitFor("the seller's products", () -> {
            Deals.settle();
            return Deals.texts(enroll.getWindow().getDecorView()).contains("蓝牙耳机");
        });
        Deals.withText(enroll.findViewById(R.id.listview), "报名").performClick();
        Deals.dialogButton("确认报名");
        DiscountEnrollActivity edit = Robolectric.buildActivity(DiscountEnrollActivity.class,
                shadowOf(enroll).getNextStartedActivity()).setup().get();
        Deals.settle();

        // The right button of the title bar is the rules button, per the test's heading.
        edit.findViewById(R.id.ymtitlebar_right_btn_layout).performClick();
        assertFalse(edit.isFinishing());
    }
}
