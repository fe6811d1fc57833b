/*
 * Sends the whole publish form as one request to the ordinary base URL. Object-valued fields
 * (pictures, place, option lists) become Gson JSON strings, and plain values are put as given. The
 * base and quality option lists are of the same types that CheckServiceApis.getRecentPrice sends
 * and are serialized the same way, so an estimate and the published product describe the same
 * picks.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.PublicProductResult;
import com.bravero.ymctoc.net.model.BasePoi;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.CheckServiceAttribute;
import com.bravero.ymctoc.net.model.ProductAttr;
import com.bravero.ymctoc.net.model.ProductPicTokens;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

public class PublicProdutApis extends HttpApiBase {

    /**
     * Publishes a product, or saves an edit when productId is set. Pictures, the place found by the
     * locator (poi) and the check-service options go as JSON, each only when given.
     *
     * @param type          1 new, 2 used
     * @param originalPrice -1 when there is none
     * @param coordType     "gcj02" for coordinates from the locator, "" for an area picked by hand
     */
    public static void publicProduct(ProductPicTokens tokens, Double price, String title, String categoryId,
            String productId, String brandId, String brandName, int type, int stock, String province,
            String city, String district, double latitude, double longitude, boolean supportBargain,
            String desc, String fitPeopleTypeId, double originalPrice, BasePoi poi, String coordType,
            int publishType, boolean supportCheckService, ArrayList<ProductAttr> baseOptions,
            ArrayList<CheckServiceAttribute> qualityOptions, Category.CategoryType categoryType,
            ResponseCallbackImpl<PublicProductResult> callback) {
        BaseRequestParams params = new BaseRequestParams(PUBLIC_PRODUCT_FOUR);
        if (tokens != null) {
            params.put("images", GsonManager.getGson().toJson(tokens));
        }
        // price is a boxed Double and is put without a null check, while ori_price is a primitive
        // and always present.
        params.put("price", price);
        params.put("title", title);
        params.put("category_id", categoryId);
        params.put("product_id", productId);
        params.put("brand_id", brandId);
        params.put("brand_name", brandName);
        params.put("type", type);
        params.put("stock", stock);
        params.put("province", province);
        params.put("city", city);
        params.put("district", district);
        // latitude and longitude are primitives, so they are always sent; coord_type tells the
        // server how to read them.
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("support_bargain", supportBargain);
        params.put("desc", desc);
        params.put("fit_people_type_id", fitPeopleTypeId);
        params.put("ori_price", originalPrice);
        // The poi from the locator is sent whole as JSON next to the separate latitude, longitude
        // and area fields.
        if (poi != null) {
            params.put("poi", GsonManager.getGson().toJson(poi));
        }
        params.put("coord_type", coordType);
        params.put("publish_type", publishType);
        // support_check_service goes as a boolean whether or not options follow; the option lists
        // are added only when non-null.
        params.put("support_check_service", supportCheckService);
        if (baseOptions != null) {
            params.put("base_options", GsonManager.getGson().toJson(baseOptions));
        }
        if (qualityOptions != null) {
            params.put("quality_options", GsonManager.getGson().toJson(qualityOptions));
        }
        // category_type is put as the enum value, as in getRecentPrice.
        params.put("category_type", categoryType);
        post(getBaseUrl(), params, callback);
    }
}
