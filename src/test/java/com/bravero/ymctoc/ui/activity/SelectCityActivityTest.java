/*
 * Tests the city picker. The city list is grouped under letter rows, and the located city is
 * shown. Sliding or tapping a side-bar letter selects that letter's row. A picked city is returned
 * as the result and kept as a recent city. open() builds the picker and waits until its list has
 * more than three rows.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.Catalog;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

    private static SelectCityActivity open() {
        TestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class);
        final SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
        // More than three rows means the letter rows and their cities have loaded.
        TestSupport.waitFor("the cities", () -> ((ListView) picker.findViewById(R.id.city_listview)).getAdapter().getCount() > 3);
        return picker;
    }

    @Test
    public void thePickerListsTheCitiesByLetterAndReturnsThePickedOne() {
        // Places the phone at these coordinates; the located city is checked below.
        Catalog.phoneAt(30.27, 120.15);
        final SelectCityActivity picker = open();
        final ListView cities = (ListView) picker.findViewById(R.id.city_listview);
        // Rows by index: B 0, its city 1, G 2, its city 3, H 4, its city 5, S 6 with two cities
        // after, so the letter S sits at 6.
        assertEquals("[B, 北京, G, 广州, H, 杭州, S, 上海, 深圳]", Catalog.rows(cities).toString());
        TestSupport.waitFor("the located city", () -> "杭州".contentEquals(((TextView) picker.findViewById(R.id.nearby_location)).getText()));

        picker.onSlide("S");
        // Header views come before the rows in ListView positions, so the selected position is 6
        // plus their count.
        TestSupport.waitFor("the cities of S", () -> cities.getSelectedItemPosition() == 6 + cities.getHeaderViewsCount());

        Catalog.pickCity(picker, "广州");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("广州", result.getStringExtra("cityName"));
        // The returned latitude is compared within 0.01.
        assertEquals(23.13, result.getDoubleExtra("lat", 0), 0.01);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void thePickedCitiesComeBackAsRecentOnes() {
        Catalog.pickCity(open(), "深圳");
        SelectCityActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.cityList_layout).getVisibility());
        // The city picked earlier fills the first recent slot; with one pick, the second slot
        // stays hidden.
        assertEquals("深圳", ((TextView) again.findViewById(R.id.one)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.two).getVisibility());
    }

    /** A tap on a letter of the side bar, without a slide, shows that letter's cities. */
    @Test
    public void tappingALetterOfTheSideBarShowsItsCities() {
        final SelectCityActivity picker = open();
        final ListView cities = (ListView) picker.findViewById(R.id.city_listview);
        View bar = picker.findViewById(R.id.view_letter_bar);
        // cellHeight is private and is read by reflection to place the touch inside a letter's
        // cell.
        int cell = ReflectionHelpers.getField(bar, "cellHeight");
        // Index 19 plus half a cell: with cellHeight 10 and no top padding, y would be 195, the
        // middle of the twentieth cell.
        float y = bar.getPaddingTop() + cell * 19 + cell / 2f; // "*", "A" ... "S"
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Down and up at the same y with no move between them make a tap, not a slide.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
        TestSupport.waitFor("the cities of S", () -> cities.getSelectedItemPosition() == 6 + cities.getHeaderViewsCount());
    }
}
