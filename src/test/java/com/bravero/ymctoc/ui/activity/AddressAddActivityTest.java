/*
 * Fills in AddressAddActivity, picks province, city and district, saves, and checks both the
 * server's stored record and the AddressesActivity list. The first test walks through
 * ProvinceActivity, one level per pick, and hands its result back to the form. The second test
 * builds that result intent by hand and sends a malformed phone, which the server refuses with a
 * toast while the form stays open. form() fills only name, phone and street, leaving the location
 * to each test.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.Deals;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.YMCtoCAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddressAddActivityTest {

    /** Taps the row of that name in the area list once it shows. */
    private static void pick(ProvinceActivity picker, String name) {
        // Deals.texts renders each row as its texts followed by "|", so a row whose only text is
        // the name reads as name + "|".
        ListView list = picker.findViewById(R.id.area_list);
        TestSupport.waitFor(name, () -> {
            // settle runs inside the poll so pending work can load the next level's rows between
            // checks.
            Deals.settle();
            return Deals.texts(list).contains(name + "|");
        });
        // The loop compares visible children and passes the matching child's index as the clicked
        // position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Deals.texts(list.getChildAt(i)).equals(name + "|")) {
                list.performItemClick(list.getChildAt(i), i, 0);
                return;
            }
        }
    }

    private static AddressAddActivity form(String name, String phone) {
        AddressAddActivity form = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.address_name)).setText(name);
        ((EditText) form.findViewById(R.id.address_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.address_str_id)).setText("中关村大街1号");
        return form;
    }

    @Test
    public void anAddressWithProvinceCityAndDistrictIsSavedAndListed() {
        String userId = Deals.user("13830010011");
        AddressAddActivity form = form("张三", "13830010011");

        form.findViewById(R.id.address_location).performClick();
        // Clicking the location field must start ProvinceActivity; the picker is built from that
        // intent.
        Intent pickArea = shadowOf(form).getNextStartedActivity();
        assertEquals(ProvinceActivity.class.getName(), pickArea.getComponent().getClassName());
        ProvinceActivity picker = Robolectric.buildActivity(ProvinceActivity.class, pickArea).setup().get();
        // The three picks go province, then city, then district. After the district, the picker
        // must finish with its result.
        pick(picker, "广东");
        pick(picker, "深圳");
        pick(picker, "南山区");
        assertTrue(picker.isFinishing());
        // receiveResult hands the picker's result intent to the form as if the picker had just
        // closed.
        shadowOf(form).receiveResult(pickArea, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("广东深圳南山区", ((TextView) form.findViewById(R.id.address_location)).getText().toString());

        // The right title-bar button saves; the form finishes only after the server accepts.
        form.findViewById(R.id.ymtitlebar_right_btn_layout).performClick();
        TestSupport.waitFor("the save", form::isFinishing);
        YMCtoCAddress saved = (YMCtoCAddress) shadowOf(form).getResultIntent().getSerializableExtra("address");
        assertEquals("张三", saved.name);
        Map<String, Object> stored = null;
        // The loop keeps the last stored address whose userId matches this user.
        for (Map<String, Object> address : Deals.store().all("addresses")) {
            if (userId.equals(address.get("userId"))) {
                stored = address;
            }
        }
        assertNotNull(stored);
        assertEquals("南山区", ((Map<?, ?>) stored.get("district")).get("name"));
        // This is the user's only address, and the server stores it with isDefault true.
        assertEquals(true, stored.get("isDefault"));

        AddressesActivity list = Robolectric.buildActivity(AddressesActivity.class).setup().get();
        // The list line joins province, city, district and street, so it shows that all four parts
        // were saved.
        TestSupport.waitFor("the list", () -> Deals.texts(list.getWindow().getDecorView()).contains("广东深圳南山区中关村大街1号"));
    }

    @Test
    public void theServerRefusesAWrongPhoneAndTheFormStays() {
        Deals.user("13830010012");
        AddressAddActivity form = form("李四", "12345");
        form.findViewById(R.id.address_location).performClick();
        Intent pickArea = shadowOf(form).getNextStartedActivity();
        // The picker is skipped: the result intent carries province, city and district areas,
        // built with a second argument of 0, 1 and 2 in that order.
        Intent picked = new Intent().putExtra("province", Deals.area("上海", 0)).putExtra("city", Deals.area("上海", 1))
                .putExtra("district", Deals.area("徐汇区", 2));
        shadowOf(form).receiveResult(pickArea, Activity.RESULT_OK, picked);

        form.findViewById(R.id.ymtitlebar_right_btn_layout).performClick();
        // The five-digit phone is sent as typed. The wait ends on the first toast, which must be
        // the server's refusal, and the form must not finish.
        TestSupport.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请填写正确的联系电话", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }
}
