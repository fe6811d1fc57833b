/*
 * Two requests for the check-service flow: first the option lists a category offers, then a price
 * estimate built from the options picked among them. Both post to the ordinary base URL. The
 * picked lists use the same ProductAttr and CheckServiceAttribute types as the publish request,
 * which serializes them the same way.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.CheckServiceOptionsResult;
import com.bravero.ymctoc.net.http.response.RecommandPriceResult;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.CheckServiceAttribute;
import com.bravero.ymctoc.net.model.ProductAttr;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

/**
 * The check (inspection) service offered when publishing a used product.
 */
public class CheckServiceApis extends HttpApiBase {

    /**
     * The base options and quality options that can be checked for a category.
     */
    public static void getCheckServiceParams(String categoryId, ResponseCallbackImpl<CheckServiceOptionsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_CHECK_SERVICE_OPTIONS);
        params.put("category_id", categoryId);
        post(getBaseUrl(), params, callback);
    }

    /**
     * The price such products sold for lately. The options picked so far go as JSON, and only
     * when there are any.
     */
    public static void getRecentPrice(String categoryId, Category.CategoryType categoryType,
            ArrayList<ProductAttr> baseOptions, ArrayList<CheckServiceAttribute> qualityOptions,
            ResponseCallbackImpl<RecommandPriceResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_RECOMMAND_PRICE);
        params.put("category_id", categoryId);
        // The category type is put as the enum value itself, without conversion here.
        params.put("category_type", categoryType);
        // A null list leaves base_options out entirely, while an empty list is still sent, as the
        // JSON text [].
        if (baseOptions != null) {
            params.put("base_options", GsonManager.getGson().toJson(baseOptions));
        }
        if (qualityOptions != null) {
            params.put("quality_options", GsonManager.getGson().toJson(qualityOptions));
        }
        post(getBaseUrl(), params, callback);
    }
}
