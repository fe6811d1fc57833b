/*
 * Builds and posts the product requests to the ordinary base URL: loading one product, the extra
 * products shown under it, deleting a published product, and two paged product lists. The three
 * getProductById overloads share one action and differ only in which keys they add; a key an
 * overload never puts is absent from the request rather than sent empty. The same holds for the
 * two getDetailMore overloads and the type key.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.DetailMoreResult;
import com.bravero.ymctoc.net.http.response.DetailProductResult;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class ProductApis extends HttpApiBase {

    /**
     * The product with its comments and recommendations. needOriProduct 1 asks for the original
     * product rather than its groupon (the buy-alone path); tracing and tracking tell where the
     * user came from.
     */
    public static void getProductById(String productId, int needOriProduct, String tracing, String tracking,
            ResponseCallbackImpl<DetailProductResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_PRODUCT_BY_ID);
        params.put("product_id", productId);
        // This is the only overload that sends need_ori_product, and it sends the int as given, 0
        // included.
        params.put("need_ori_product", needOriProduct);
        params.put("tracing", tracing);
        // tracing and tracking are put without a null check.
        params.put("tracking", tracking);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Same request without need_ori_product, for callers that only pass where the user came from.
     */
    public static void getProductById(String productId, String tracing, String tracking,
            ResponseCallbackImpl<DetailProductResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_PRODUCT_BY_ID);
        params.put("product_id", productId);
        params.put("tracing", tracing);
        params.put("tracking", tracking);
        post(getBaseUrl(), params, callback);
    }

    /**
     * The bare form sends only product_id, with no tracing or tracking.
     */
    public static void getProductById(String productId, ResponseCallbackImpl<DetailProductResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_PRODUCT_BY_ID);
        params.put("product_id", productId);
        post(getBaseUrl(), params, callback);
    }

    /**
     * More products to show under a product; type "groupon" asks for those of a groupon product.
     */
    public static void getDetailMore(String productId, String type, ResponseCallbackImpl<DetailMoreResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_DETAIL_MORE);
        params.put("product_id", productId);
        params.put("type", type);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Sends no type key, unlike the form that passes groupon for groupon products.
     */
    public static void getDetailMore(String productId, ResponseCallbackImpl<DetailMoreResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_DETAIL_MORE);
        params.put("product_id", productId);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Deletes one of the current user's published products.
     */
    public static void deleteProduct(String productId, ResponseCallbackImpl<BaseResponse> callback) {
        // Only the server-side delete is requested; nothing local is changed here.
        BaseRequestParams params = new BaseRequestParams(DELETE_MYPUB_PRODUCT);
        params.put("product_id", productId);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Products of a category, a page of count from lastId in the order orderType; the filters go as
     * JSON, only when given.
     */
    public static void getProductsByFilterTwo(int categoryLevel, String categoryId, FilterOptions filterOptions,
            int lastId, int count, int orderType, ResponseCallbackImpl<GoodsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_PRODUCT_BY_FILTER_TWO);
        params.put("category_level", categoryLevel);
        params.put("category_id", categoryId);
        // A non-null filterOptions goes as one Gson JSON string of the whole object.
        if (filterOptions != null) {
            params.put("filter_options", GsonManager.getGson().toJson(filterOptions));
        }
        params.put("last_id", lastId);
        params.put("count", count);
        params.put("order_type", orderType);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Products of a brand within a category, a page of count from lastId.
     */
    public static void getProductsByBrand(String categoryId, String brandName, String brandId, int lastId, int count,
            ResponseCallbackImpl<GoodsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_PRODUCT_BY_BRAND_ID_TWO);
        params.put("category_id", categoryId);
        // Both brand name and brand id are sent as given, and neither is checked for null.
        params.put("brand_name", brandName);
        params.put("brand_id", brandId);
        params.put("last_id", lastId);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }
}
