/*
 * Persists the last located city name and its coordinates as strings in ConfigUtils. It rebuilds
 * them into a YMCtoCArea, enriched from AreaApis when a known area has that name. It also builds
 * and finds the whole-country area, which is identified only by its name
 * SysConstant.FULL_COUNTRY_TAG.
 */
package com.bravero.ymctoc.utility.modal;

import android.text.TextUtils;

import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.liequnet.api.AreaApis;
import com.bravero.ymctoc.net.http.response.CityNameResult;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymsdk.utility.ConfigUtils;

import java.util.List;

/**
 * The city the device was last located in, and the whole-country entry of the area lists.
 */
public class YmLocationInfo {

    private static final String KEY_LOCATION_CITY = "location_city_name";
    private static final String KEY_LOCATION_LATITUDE = "location_latitude";
    private static final String KEY_LOCATION_LONGITUDE = "location_longitude";

    /**
     * Saves the city found for the located coordinates; a result without a city name changes
     * nothing.
     */
    public static void saveLocationInfo(CityNameResult cityNameResult, double latitude, double longitude) {
        if (cityNameResult == null || TextUtils.isEmpty(cityNameResult.getCityName())) {
            return;
        }
        ConfigUtils.putString(KEY_LOCATION_CITY, cityNameResult.getCityName());
        // Coordinates are stored as text with String.valueOf and turned back into numbers by
        // parseDouble below.
        ConfigUtils.putString(KEY_LOCATION_LATITUDE, String.valueOf(latitude));
        ConfigUtils.putString(KEY_LOCATION_LONGITUDE, String.valueOf(longitude));
    }

    /**
     * The located city as an area: a copy of the known area of that name when the area list has
     * it, else an area with just the name; with the located coordinates. Null when no city was
     * located yet.
     */
    public static YMCtoCArea constructLocationArea() {
        String cityName = ConfigUtils.getString(KEY_LOCATION_CITY);
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        YMCtoCArea area = new YMCtoCArea();
        // Only the id, parent and level fields come from the known area; subAreaList is the same
        // list object, not a copy.
        YMCtoCArea known = AreaApis.findAreaIdByName(cityName);
        if (known != null) {
            area.id = known.id;
            area.parentId = known.parentId;
            area.parentName = known.parentName;
            area.level = known.level;
            area.subAreaList = known.subAreaList;
        }
        // The stored city name is used even when a known area matched, so the name here is always
        // the located one.
        area.setName(cityName);
        area.setDisplayName(cityName);
        // A missing or unreadable stored coordinate becomes 0.
        area.setLatitude(parseDouble(ConfigUtils.getString(KEY_LOCATION_LATITUDE)));
        area.setLongitude(parseDouble(ConfigUtils.getString(KEY_LOCATION_LONGITUDE)));
        return area;
    }

    /**
     * The "whole country" entry that heads the province list.
     */
    public static YMCtoCArea constructFullCountry() {
        YMCtoCArea area = new YMCtoCArea();
        area.setName(SysConstant.FULL_COUNTRY_TAG);
        area.setDisplayName(SysConstant.FULL_COUNTRY_TAG);
        // Level 0 sits above provinces; the entry has no id or coordinates.
        area.setLevel(0);
        return area;
    }

    /**
     * Where the whole-country entry is in the list, or -1.
     */
    public static int getFullCountryIndex(List<YMCtoCArea> areas) {
        if (areas != null) {
            for (int i = 0; i < areas.size(); i++) {
                YMCtoCArea area = areas.get(i);
                // Null entries are skipped, and the first entry with the tag as its name wins.
                if (area != null && SysConstant.FULL_COUNTRY_TAG.equals(area.getName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static double parseDouble(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0d;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
