/*
 * Builds every request of the nearby and map features and posts each one to the ordinary base URL.
 * Two private helpers keep the requests consistent: putJson adds an object under a key only when
 * it exists, and putCitySearch adds the paging, sort, place and filter fields shared by both
 * product searches. The marker requests come in three forms (by distance, by level, by the visible
 * rectangle) and take a wildcard callback, so the caller chooses the response type.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.CityNameResult;
import com.bravero.ymctoc.net.http.response.FilterOptionsResult;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.http.response.SearchHotResult;
import com.bravero.ymctoc.net.model.BasePoi;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Products near the user: the city of a location, nearby searches and the map markers. Locations
 * and filters go as JSON, and only when given.
 */
public class NearbyApis extends HttpApiBase {

    /**
     * The city at a location; the locator's own city name goes along.
     */
    public static void getCityName(double latitude, double longitude, String cityName,
            ResponseCallbackImpl<CityNameResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_CITY_NAME);
        // Coordinates go as raw doubles here, not as a JSON location object as in the other
        // requests.
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("city_name", cityName);
        post(getBaseUrl(), params, callback);
    }

    /**
     * The hot search words for the nearby search, with no parameters besides the action.
     */
    public static void getNearByHotKey(ResponseCallbackImpl<SearchHotResult> callback) {
        BaseRequestParams params = new BaseRequestParams(NEARBY_SEARCH_HOT);
        post(getBaseUrl(), params, callback);
    }

    /**
     * key and regionId go as given; the location goes as JSON only when present.
     */
    public static void getNearbyFilterOptions_Two(String key, NearbyLocationModel location, String regionId,
            ResponseCallbackImpl<FilterOptionsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(NEARBY_FILTER_OPTIONS_TWO);
        params.put("key", key);
        putJson(params, "location", location);
        params.put("region_id", regionId);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Nearby products for a typed keyword.
     */
    public static void requestCitySearchTag(String key, int lastId, int count, int orderType,
            NearbyLocationModel location, String cityName, FilterOptions filterOptions,
            ResponseCallbackImpl<GoodsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(CITY_SEARCH_TAG);
        params.put("key", key);
        // The two search variants differ only in key versus tag; everything else comes from
        // putCitySearch, so a field added there reaches both.
        putCitySearch(params, lastId, count, orderType, location, cityName, filterOptions);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Nearby products for a tapped tag: the same request, with the tag sent as tag instead of key.
     */
    public static void requestCitySearchTagByTagClick(String tag, int lastId, int count, int orderType,
            NearbyLocationModel location, String cityName, FilterOptions filterOptions,
            ResponseCallbackImpl<GoodsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(CITY_SEARCH_TAG);
        params.put("tag", tag);
        putCitySearch(params, lastId, count, orderType, location, cityName, filterOptions);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Markers within the distance of the location.
     */
    public static void requestMarkerbyDistance(String cityName, float distance, NearbyLocationModel location,
            ResponseCallbackImpl<? extends BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_MARKERS_BY_DISTANCE);
        params.put("city_name", cityName);
        params.put("distance", distance);
        putJson(params, "location", location);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Markers grouped at a map level.
     */
    public static void requestMarkerByLevel(String cityName, int level, NearbyLocationModel location, String time,
            ResponseCallbackImpl<? extends BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_MARKERS_BY_LEVEL);
        params.put("city_name", cityName);
        params.put("level", level);
        putJson(params, "location", location);
        // time is passed through as a String here, while the gesture request sends a long.
        params.put("time", time);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Markers inside the visible map rectangle after a drag or a zoom (gestureType), given by its
     * down-left and up-right corners.
     */
    public static void requestMarkerByGestureTwo(int queryType, String cityName, int gestureType,
            double longitude, double latitude, double downLeftLongitude, double downLeftLatitude,
            double upRightLongitude, double upRightLatitude, float distance, float zoom, long time,
            ResponseCallbackImpl<? extends BaseResponse> callback) {
        // All twelve values go as plain numbers or text; nothing is serialized as JSON and no
        // field is skipped, so the caller must supply every corner.
        BaseRequestParams params = new BaseRequestParams(GET_MARKERS_BY_GESTURE_TWO);
        params.put("query_type", queryType);
        params.put("city_name", cityName);
        params.put("gesture_type", gestureType);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("down_left_longitude", downLeftLongitude);
        params.put("down_left_latitude", downLeftLatitude);
        params.put("up_right_longitude", upRightLongitude);
        params.put("up_right_latitude", upRightLatitude);
        params.put("distance", distance);
        params.put("zoom", zoom);
        params.put("time", time);
        post(getBaseUrl(), params, callback);
    }

    /**
     * The products at one marker's place, a page of count from lastId.
     */
    public static void requestProcuctsByMarker(BasePoi poi, float zoom, int count, int lastId,
            ResponseCallbackImpl<GoodsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_PRODUCTS_BY_MARKER);
        // The marker's place goes whole as JSON rather than as coordinates; a null poi leaves the
        // key out.
        putJson(params, "poi", poi);
        params.put("zoom", zoom);
        params.put("count", count);
        params.put("last_id", lastId);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Adds the paging, sort, place and filter fields common to both city searches into the
     * caller's params; it posts nothing, so the caller still calls post afterwards. Example: with
     * location null and filterOptions set, it adds last_id, count, order_type, city_name and
     * filter_options, and no location key.
     */
    private static void putCitySearch(BaseRequestParams params, int lastId, int count, int orderType,
            NearbyLocationModel location, String cityName, FilterOptions filterOptions) {
        params.put("last_id", lastId);
        params.put("count", count);
        params.put("order_type", orderType);
        putJson(params, "location", location);
        params.put("city_name", cityName);
        putJson(params, "filter_options", filterOptions);
    }

    /**
     * Serializes value with the shared Gson instance and puts the resulting string under key; when
     * value is null the key is never added, so the request carries no such field rather than a
     * null.
     */
    private static void putJson(BaseRequestParams params, String key, Object value) {
        if (value != null) {
            params.put(key, GsonManager.getGson().toJson(value));
        }
    }
}
