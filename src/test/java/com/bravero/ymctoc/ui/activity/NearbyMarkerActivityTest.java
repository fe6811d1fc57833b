/*
 * Tests the nearby map screen on an AMap run under Robolectric, where stored products come back as
 * markers that each carry a NearbyMarker with a title and a product count. Each test stores
 * products at chosen coordinates, opens the screen for a city and phone position through open, and
 * waits until products(map) shows the expected markers. It then taps one with tap, which sends
 * touches at the marker's screen point and opens a NearbyProductDialog. The helpers products,
 * counts and titles read the screen's mapMarkers in one order, so an index found in counts selects
 * the matching marker from products. Clicks are spaced 1.1 s apart by moving SystemClock.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.bravero.ymctoc.Catalog;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymctoc.net.model.NearbyMarker;
import com.bravero.ymctoc.ui.widget.NearbyProductDialog;
import com.bravero.ymctoc.utility.ClickUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyMarkerActivityTest {

    @Test
    public void theMapShowsAMarkerAPlaceATappedMarkersProductsAndZoomedOutOneForTheCity() {
        TestSupport.server();
        String seller = Catalog.seller("13880010001");
        // This product and the next stand 0.0001 degrees apart and share one marker; the third,
        // 0.02 degrees away, gets its own.
        String kettle = (String) Catalog.product(seller, "电水壶 天河自提", 40, "家具", "广州", 23.1301, 113.3201).get("id");
        String lamp = (String) Catalog.product(seller, "台灯 天河自提", 30, "家具", "广州", 23.1302, 113.3202).get("id");
        Catalog.product(seller, "书桌 珠江新城自提", 90, "家具", "广州", 23.1501, 113.3401);

        NearbyMarkerActivity map = open("广州", 3, 23.129, 113.319);
        TestSupport.waitFor("the markers", () -> products(map).size() == 2);
        // Counts follow marker order: first the marker with two products, then the one with the
        // desk.
        assertEquals(Arrays.asList(2, 1), counts(map));

        // The first marker holds two products, so its dialog lists the kettle and the lamp.
        tap(map, products(map).get(0));
        TestSupport.waitFor("the marker's products", () -> ShadowDialog.getLatestDialog() instanceof NearbyProductDialog);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.productList);
        // Builds the dialog's first row straight from the adapter, so its picture views can be
        // clicked without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.product1, R.id.product2}) {
            // Sets the clock 1.1 s past uptime before each click, so every click falls more than
            // 0.8 s after the one before it.
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1100);
            row.findViewById(id).performClick();
            // Each click should start the product page, whose intent names the product by its
            // productId extra.
            Intent detail = shadowOf(map).getNextStartedActivity();
            assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
            opened.add(detail.getStringExtra("productId"));
        }
        // Compared as sets, because the test does not fix which product sits in which picture.
        assertEquals(new HashSet<>(Arrays.asList(kettle, lamp)), new HashSet<>(opened));

        // zoomed out, the map asks for the markers in view again: one for the whole city
        ShadowDialog.getLatestDialog().dismiss();
        AMap amap = amap(map);
        // Zoom 7 keeps the current centre; the camera change makes the screen ask again for the
        // markers in view, now one per city.
        amap.moveCamera(CameraUpdateFactory.newLatLngZoom(amap.getCameraPosition().target, 7f));
        TestSupport.waitFor("the city markers", () -> titles(map).contains("广州"));
        assertEquals(1, Collections.frequency(titles(map), "广州"));
        // The city marker counts all three products: the pair and the desk together.
        assertEquals(3, counts(map).get(titles(map).indexOf("广州")).intValue());
    }

    @Test
    public void eachPictureOfARowOfThreeOpensItsOwnProduct() {
        TestSupport.server();
        String seller = Catalog.seller("13880010004");
        List<String> ids = new ArrayList<>();
        for (String title : new String[]{"茶壶 徐汇自提", "茶杯 徐汇自提", "茶盘 徐汇自提"}) {
            // All three share one coordinate, so they form one marker with count 3 and fill one
            // row of three pictures.
            ids.add((String) Catalog.product(seller, title, 20, "厨具", "上海", 31.2301, 121.4701).get("id"));
        }
        NearbyMarkerActivity map = open("上海", 3, 31.23, 121.47);
        TestSupport.waitFor("the marker", () -> counts(map).contains(3));

        // indexOf on counts gives the position of the same marker in products, since both lists
        // come from mapMarkers in one order.
        tap(map, products(map).get(counts(map).indexOf(3)));
        TestSupport.waitFor("the marker's products", () -> ShadowDialog.getLatestDialog() instanceof NearbyProductDialog);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.productList);
        View row = list.getAdapter().getView(0, null, list);
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.product1, R.id.product2, R.id.product3}) {
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1100);
            row.findViewById(id).performClick();
            opened.add(shadowOf(map).getNextStartedActivity().getStringExtra("productId"));
        }
        assertEquals(new HashSet<>(ids), new HashSet<>(opened));
    }

    @Test
    public void aMarkerOfMoreThanNineProductsOpensTheirWholeList() {
        TestSupport.server();
        String seller = Catalog.seller("13880010002");
        for (int i = 1; i <= 10; i++) {
            // Ten products at one point make a single marker with count 10, one more than nine.
            Catalog.product(seller, "旧画册" + i + " 西湖自提", 10 + i, "家具", "杭州", 30.2801, 120.1601);
        }
        NearbyMarkerActivity map = open("杭州", 3, 30.28, 120.16);
        TestSupport.waitFor("the markers", () -> counts(map).contains(10));

        tap(map, products(map).get(counts(map).indexOf(10)));
        TestSupport.waitFor("the marker's products", () -> ShadowDialog.getLatestDialog() instanceof NearbyProductDialog);
        TextView more = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_view_more);
        // The button names the full count, here 10.
        assertEquals("查看所有10件商品", more.getText().toString());
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1100);
        more.performClick();
        Intent all = shadowOf(map).getNextStartedActivity();
        // The intent the click started is given to a fresh NearbyMoreProductActivity, which loads
        // the whole list itself.
        NearbyMoreProductActivity list = Robolectric.buildActivity(NearbyMoreProductActivity.class, all).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        // Waits until the tenth title appears, then checks that every title from 1 to 10 is among
        // the rows.
        TestSupport.waitFor("the whole list", () -> Catalog.rows(rows).toString().contains("旧画册10 西湖自提"));
        assertTrue(Catalog.texts(list.findViewById(R.id.titlebar)).contains("10件商品"));
        for (int i = 1; i <= 10; i++) {
            assertTrue(Catalog.rows(rows).toString(), Catalog.rows(rows).contains("旧画册" + i + " 西湖自提"));
        }
    }

    /** The first drag of the map asks for the markers in view: one published meanwhile shows. */
    @Test
    public void theFirstDragLoadsTheMarkersInView() {
        TestSupport.server();
        String seller = Catalog.seller("13880010003");
        Catalog.product(seller, "茶几 福田自提", 60, "家具", "深圳", 22.5401, 114.0501);
        Catalog.product(seller, "鞋柜 福田自提", 50, "家具", "深圳", 22.5501, 114.0601);
        NearbyMarkerActivity map = open("深圳", 3, 22.54, 114.05);
        TestSupport.waitFor("the markers", () -> products(map).size() == 2);
        // Runs all pending main-looper work, so the first load is over before the third product is
        // stored; that product can then appear only through the drag's reload.
        shadowOf(Looper.getMainLooper()).idle();
        // Placed between the two existing products, inside the current view.
        Catalog.product(seller, "衣架 福田自提", 20, "家具", "深圳", 22.5451, 114.0551);

        View surface = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The drag starts at the map view's centre and moves 60 pixels right, going from DOWN
        // through MOVE to UP over 100 ms.
        float x = surface.getWidth() / 2f;
        float y = surface.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 60, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 60, y, 0));
        TestSupport.waitFor("the marker in view", () -> products(map).size() == 3);
    }

    /** Starts the map as its start method does, for the city, level and phone position. */
    private static NearbyMarkerActivity open(String city, int level, double latitude, double longitude) {
        // A plain BaseActivity starts the screen, so the intent comes from
        // NearbyMarkerActivity.startActivity itself and carries exactly its extras.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        NearbyLocationModel here = new NearbyLocationModel();
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        NearbyMarkerActivity.startActivity(host, city, level, here, 0L);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(NearbyMarkerActivity.class, intent).setup().get();
    }

    private static AMap amap(NearbyMarkerActivity map) {
        // The map comes from the fragment registered under R.id.map.
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Titles of the product markers, in the order of products; at city zoom a marker's title is
     * the city name.
     */
    private static List<String> titles(NearbyMarkerActivity map) {
        List<String> out = new ArrayList<>();
        for (Marker marker : products(map)) {
            out.add(((NearbyMarker) marker.getObject()).getPoi().getTitle());
        }
        return out;
    }

    /** The product markers on the map (not the phone's own one), in the order the map got them. */
    private static List<Marker> products(NearbyMarkerActivity map) {
        List<Marker> out = new ArrayList<>();
        // Reads the screen's mapMarkers field directly, so it sees the markers as the screen holds
        // them at the moment of the call.
        for (Marker marker : map.mapMarkers) {
            if (marker.getObject() != null) {
                out.add(marker);
            }
        }
        return out;
    }

    /**
     * Product count of each product marker, index-aligned with products and titles.
     */
    private static List<Integer> counts(NearbyMarkerActivity map) {
        List<Integer> out = new ArrayList<>();
        for (Marker marker : products(map)) {
            out.add(((NearbyMarker) marker.getObject()).getProductCount());
        }
        return out;
    }

    /**
     * A finger tap on the marker's icon (it stands above its point). The map drops a tap that
     * follows the last one within 0.8 s; the clock starts over in each test, the last tap's time
     * (a static) does not, so it is forgotten first.
     */
    private static void tap(NearbyMarkerActivity map, Marker marker) {
        ReflectionHelpers.setStaticField(ClickUtils.class, "clicked", false);
        // Converts the marker's map position into pixels on the map view for the current camera.
        Point point = amap(map).getProjection().toScreenLocation(marker.getPosition());
        View surface = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long now = SystemClock.uptimeMillis();
        // Three pixels above the point lands on the icon; DOWN and UP 50 ms apart at the same spot
        // make a tap, not a drag.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 3, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y - 3, 0));
    }
}
