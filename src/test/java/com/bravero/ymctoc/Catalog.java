/*
 * Builds test data directly in the test server's Store and reads what screens show. product
 * assembles a full product record from the reference tables through named, city, firstChild and
 * area, and inserts it with a strictly rising creation time kept in the static clock. The view
 * helpers walk view trees or list adapters to collect texts, while phoneAt and pickCity drive the
 * location and the city choice. Every look-up reads the store that TestSupport.server() returns,
 * so that store must hold its reference areas and categories before product, named or city is
 * called.
 */
package com.bravero.ymctoc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.activity.ProductResultActivity;
import com.bravero.ymctoc.ui.activity.SelectCityActivity;
import com.bravero.ymsdk.location.LocationManager;
import com.bravero.ymctoc.ui.adapter.SearchAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Call;
import backend.Records;
import backend.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the home, result and nearby tests set up: products on sale in the server's "products"
 * table (in the shape of net.model.Product, "sellerId" for the seller), placed in one of the
 * server's cities, and look-ups of the server's reference records.
 */
public final class Catalog {
    /**
     * The last timestamp handed out; it is static, so it keeps rising across every product made in
     * the same JVM.
     */
    private static long clock;

    private Catalog() {
    }

    public static Store store() {
        return TestSupport.server().store;
    }

    /** A seller of its own (a user record as the account commands keep it). */
    public static String seller(String phone) {
        // phone.substring(7) keeps the characters after the seventh: an 11-digit phone puts its
        // last four digits in the nickname, and a phone shorter than 7 characters throws. The id
        // is read from the map that insert returns.
        Map<String, Object> user = store().insert("users", Call.ok("phone", phone, "nickname", "卖家" + phone.substring(7)));
        return (String) user.get("id");
    }

    /**
     * A product on sale: title, price, the sub category of that name, placed in the city of that
     * name (its first district) at the given position; each new one is newer than the last.
     */
    public static Map<String, Object> product(String sellerId, String title, double price, String category,
            String city, double latitude, double longitude) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("sellerId", sellerId);
        record.put("title", title);
        record.put("name", title);
        record.put("desc", title + "，自用闲置");
        record.put("price", price);
        record.put("oriPrice", 0.0);
        record.put("productState", "ON_SELL");
        record.put("stockCount", 1);
        record.put("productStockCount", 1);
        record.put("type", 2);
        // The category is copied into a new map, so the product holds its own map rather than the
        // table's record; a null category is stored as null, and an unknown name makes named
        // throw.
        record.put("category", category == null ? null : new LinkedHashMap<>(named("categories", category)));
        // The city must be a level-1 area; its parent record supplies the province and its first
        // child supplies the district.
        Map<String, Object> cityArea = city(city);
        Map<String, Object> district = firstChild(cityArea);
        // store().get is given the city's parentId, and the province is stored in the same
        // id/name/displayName shape as the city and the district.
        record.put("province", area(store().get("areas", (String) cityArea.get("parentId"))));
        record.put("city", area(cityArea));
        record.put("district", area(district));
        // If the city has no children, firstChild returns the city itself, so location repeats the
        // city name and the district equals the city.
        record.put("location", cityArea.get("name") + " " + district.get("name"));
        record.put("latitude", latitude);
        record.put("longitude", longitude);
        List<Map<String, Object>> images = Arrays.asList(Records.image("http://127.0.0.1:1/none.png"));
        record.put("images", images);
        record.put("mainImage", images.get(0));
        // clock moves forward by at least 1 for every product: two products made in the same
        // millisecond T get T and T+1, so createdAt and refreshedAt never tie between products
        // made here.
        clock = Math.max(clock + 1, System.currentTimeMillis());
        record.put("createdAt", clock);
        record.put("refreshedAt", clock);
        return store().insert("products", record);
    }

    /** The record of that name in the table (categories, areas, brands). */
    public static Map<String, Object> named(String table, String name) {
        // A linear scan in which the first record whose name matches exactly wins; an unknown name
        // throws IllegalArgumentException instead of returning null.
        for (Map<String, Object> record : store().all(table)) {
            if (name.equals(record.get("name"))) {
                return record;
            }
        }
        throw new IllegalArgumentException("no " + name + " in " + table);
    }

    /** The city (level 1 area) of that name. */
    public static Map<String, Object> city(String name) {
        for (Map<String, Object> record : store().all("areas")) {
            // level is read through Number, so an Integer and a Double from the store compare
            // alike; a province or district with the same name is passed over.
            if (name.equals(record.get("name")) && ((Number) record.get("level")).intValue() == 1) {
                return record;
            }
        }
        throw new IllegalArgumentException("no city " + name);
    }

    private static Map<String, Object> firstChild(Map<String, Object> parent) {
        for (Map<String, Object> record : store().all("areas")) {
            // The first area in table order whose parentId equals the parent's id counts as the
            // first child; if there is none, the parent itself is returned.
            if (parent.get("id").equals(record.get("parentId"))) {
                return record;
            }
        }
        return parent;
    }

    private static Map<String, Object> area(Map<String, Object> record) {
        // The reduced form that a product holds for its province, city and district: id and name,
        // with displayName repeating the name.
        return Call.ok("id", record.get("id"), "name", record.get("name"), "displayName", record.get("name"));
    }

    /** The texts that the view and its children show (the visible, non-empty ones). */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only the view's own visibility is checked, but the walk stops at every INVISIBLE or GONE
        // view, so hidden subtrees are left out as well.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Buttons and EditTexts are TextViews and count here; a TextView is never also a
        // ViewGroup, so the else branch covers the containers.
        if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Every text the view and its children hold, shown or not. */
    public static List<String> allTexts(View view) {
        List<String> out = new ArrayList<>();
        // Unlike texts, this keeps empty strings and views of any visibility, so the list has one
        // entry per TextView.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of every row of the list, shown or scrolled away (its adapter's views). */
    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The null-adapter check sits in the loop condition, so a list with no adapter gives an
        // empty result.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built with a null convertView, so rows that were never laid out are
            // included; when the list has headers or footers, getAdapter returns the wrapping
            // adapter, and their texts come first or last.
            out.addAll(texts(adapter.getView(i, null, list)));
        }
        return out;
    }

    /** The titles of the products that a result screen's list holds, in order. */
    public static List<String> resultTitles(ProductResultActivity activity) {
        // The cast below requires the inner ListView's adapter to be a HeaderViewListAdapter that
        // wraps a SearchAdapter.
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
        List<String> titles = new ArrayList<>();
        if (list.getAdapter() != null) {
            SearchAdapter adapter = (SearchAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // Titles come from the adapter's product list, not from row views, so off-screen
            // products count and the order is the adapter's.
            for (BaseProduct product : adapter.getProducts()) {
                titles.add(product.getTitle());
            }
        }
        return titles;
    }

    /** The phone's position, as its location service reports it (a fresh locator for this app). */
    public static void phoneAt(double latitude, double longitude) {
        // Clearing the static instance field of the ymsdk LocationManager, not Android's, is what
        // makes the locator fresh.
        ReflectionHelpers.setStaticField(LocationManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location is switched on as a whole, and for GPS, before the position is simulated.
        shadowOf(system).setLocationEnabled(true);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Only the wall-clock time is set here, unlike the Location in AppStart, which also
        // carries elapsed realtime.
        here.setTime(System.currentTimeMillis());
        shadowOf(system).simulateLocation(here);
    }

    /** Taps the city of that name in the picker's list. */
    public static void pickCity(SelectCityActivity picker, String name) {
        ListView cities = (ListView) picker.findViewById(R.id.city_listview);
        ListAdapter adapter = cities.getAdapter();
        // Each row is built afresh from the adapter; rows without a visible city_name view are
        // passed over, and the first exact text match is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView city = (TextView) adapter.getView(i, null, cities).findViewById(R.id.city_name);
            if (city != null && city.getVisibility() == View.VISIBLE && name.contentEquals(city.getText())) {
                // performClick runs the listener set on the city TextView itself, not the
                // ListView's item-click listener.
                city.performClick();
                return;
            }
        }
        // A missing city fails as an AssertionError here, whereas city throws
        // IllegalArgumentException.
        throw new AssertionError("no city " + name);
    }
}
