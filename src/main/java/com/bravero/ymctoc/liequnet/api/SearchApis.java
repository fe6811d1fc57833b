/*
 * Wraps the search endpoints as form posts to the plain base url. Each method starts a
 * BaseRequestParams with its endpoint constant and puts its plain fields as they are. It turns
 * structured values (label, filter options, product attributes) into JSON strings with the shared
 * Gson and passes the typed callback to post. Every list pages by last_id and count, so the caller
 * passes back the last id of the previous page; nothing is kept between calls.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.request.SearchKeyword;
import com.bravero.ymctoc.net.http.response.CityProductResult;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.http.response.SearchHotResult;
import com.bravero.ymctoc.net.http.response.SuggestBrandResult;
import com.bravero.ymctoc.net.http.response.SuggestResult;
import com.bravero.ymctoc.net.http.response.TopicsResult;
import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.ProductAttr;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.utility.modal.ProductResultFrom;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

/**
 * Searching products, brands and topics, and the words offered while typing. Filters, labels and
 * attributes go as JSON, each only when given.
 */
public class SearchApis extends HttpApiBase {

    /** The hot search words. */
    public static void searchHot(ResponseCallbackImpl<SearchHotResult> callback) {
        // No fields of its own; the words come back in a SearchHotResult.
        BaseRequestParams params = new BaseRequestParams(SEARCH_HOT);
        post(getBaseUrl(), params, callback);
    }

    /**
     * The product result list of every source (search, tag, category, brand, nearby home...), a
     * page of count from lastId. from goes as its source name, sortType as its code; time is the
     * time of the first page (0 for a new search). districtFlag 0 when the picked city is the
     * located one (the nearby home sends its location mode there).
     */
    public static void searchProductByKey(SearchKeyword keyword, ProductResultFrom from, int lastId, int count,
            Search.SEARCH_SORT_TYPE sortType, FilterOptions filterOptions, long time,
            AdPosition.AdPositionCode adPositionCode, int districtFlag, ArrayList<ProductAttr> productAttrs,
            ResponseCallbackImpl<CityProductResult> callback) {
        BaseRequestParams params = new BaseRequestParams(SEARCH_PRODUCT);
        // A null keyword sends neither key nor label, and a keyword with no label sends only key.
        if (keyword != null) {
            params.put("key", keyword.getKeyword());
            if (keyword.getLabel() != null) {
                params.put("label", GsonManager.getGson().toJson(keyword.getLabel()));
            }
        }
        params.put("search_from", from);
        params.put("last_id", lastId);
        params.put("count", count);
        params.put("sort_type", sortType);
        // Null filters leave filter_options out instead of sending the JSON text null that Gson
        // makes for null.
        if (filterOptions != null) {
            params.put("filter_options", GsonManager.getGson().toJson(filterOptions));
        }
        // time, ad_position_code and district_flag are always put, even when 0 or null, unlike the
        // JSON fields around them.
        params.put("time", time);
        params.put("ad_position_code", adPositionCode);
        params.put("district_flag", districtFlag);
        // The attributes go under the name base_options, and an empty list still goes, as the JSON
        // text [].
        if (productAttrs != null) {
            params.put("base_options", GsonManager.getGson().toJson(productAttrs));
        }
        post(getBaseUrl(), params, callback);
    }

    /**
     * The older product search, a page of count from lastId in the order orderType.
     */
    public static void searchProductByKey_Two(String key, int lastId, int count, int orderType,
            FilterOptions filterOptions, ResponseCallbackImpl<GoodsResult> callback) {
        // Sends order_type as a plain int and answers a GoodsResult, not a CityProductResult;
        // there are no label, time or district fields here.
        BaseRequestParams params = new BaseRequestParams(SEARCH_PRODUCT_TWO);
        params.put("key", key);
        params.put("last_id", lastId);
        params.put("count", count);
        params.put("order_type", orderType);
        if (filterOptions != null) {
            params.put("filter_options", GsonManager.getGson().toJson(filterOptions));
        }
        post(getBaseUrl(), params, callback);
    }

    /**
     * Searches topics by key, paged by count and lastId; the answer is the TopicsResult type that
     * TopicApic.getTopics also uses.
     */
    public static void searchTopicKey(int count, int lastId, String key, ResponseCallbackImpl<TopicsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(SEARCH_TOPIC);
        params.put("count", count);
        params.put("last_id", lastId);
        params.put("key", key);
        post(getBaseUrl(), params, callback);
    }

    /** Search words that start like key. */
    public static void suggest(String key, ResponseCallbackImpl<SuggestResult> callback) {
        BaseRequestParams params = new BaseRequestParams(SUGGEST);
        params.put("key", key);
        post(getBaseUrl(), params, callback);
    }

    /** Search words that start like key, for the nearby search. */
    public static void suggest_nearby(String key, ResponseCallbackImpl<SuggestResult> callback) {
        BaseRequestParams params = new BaseRequestParams(SUGGEST_NEARBY);
        params.put("key", key);
        post(getBaseUrl(), params, callback);
    }

    /** Brands of a category whose names start like key. */
    public static void suggestBrand(String key, String categoryId, ResponseCallbackImpl<SuggestBrandResult> callback) {
        // key and category_id are always put, and the answer is a SuggestBrandResult rather than
        // the SuggestResult of the word suggestions.
        BaseRequestParams params = new BaseRequestParams(SUGGEST_BRAND_TWO);
        params.put("key", key);
        params.put("category_id", categoryId);
        post(getBaseUrl(), params, callback);
    }
}
