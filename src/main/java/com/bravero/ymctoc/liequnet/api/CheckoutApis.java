/*
 * Starts checkout for bargains, permutes, single products and shopping-cart selections. Each
 * method fills a fresh BaseRequestParams under its server method name and posts it to
 * getBaseUrl(), passing the caller's CheckoutResult callback through. The cart methods send their
 * items as one Gson JSON string.
 */
package com.bravero.ymctoc.liequnet.api;

import android.text.TextUtils;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

public class CheckoutApis extends HttpApiBase {
    public static void buyBargainProduct(String BargainId, int BargainTalkId, int price,
            ResponseCallbackImpl<CheckoutResult> callback) {
        BaseRequestParams params = new BaseRequestParams("buy_bargain_product");
        params.put("bargain_id", BargainId);
        params.put("bargain_talk_id", BargainTalkId);
        post(getBaseUrl(), params, callback);
    }

    public static void buyPermuteProduct(String PermuteId, int PermuteTalkId, int price,
            ResponseCallbackImpl<CheckoutResult> callback) {
        BaseRequestParams params = new BaseRequestParams("buy_permute_product");
        params.put("permute_id", PermuteId);
        params.put("permuteTalk_id", PermuteTalkId);
        post(getBaseUrl(), params, callback);
    }

    /**
     * item and item.getProduct() must be non-null, since the product id, tracking and discount
     * info are read from the product without checks.
     */
    public static void buyProduct(ShoppingCartItem item, ResponseCallbackImpl<CheckoutResult> callback) {
        BaseRequestParams params = new BaseRequestParams("buy_product");
        params.put("product_id", item.getProduct().getId());
        params.put("count", item.getCount());
        params.put("tracking", item.getProduct().getTracking());
        params.put("spec_id", item.getSelectSpecId());
        // The groupon fields are added only for a GROUPON discount. With no discount info, or with
        // another type, the request is a plain purchase. With GROUPON but an empty groupon id, it
        // carries type=groupon without groupon_id.
        if (item.getProduct().getProductDiscountInfo() != null) {
            if (item.getProduct().getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.GROUPON) {
                params.put("type", "groupon");
                if (!TextUtils.isEmpty(item.getGrouponId())) {
                    params.put("groupon_id", item.getGrouponId());
                }
            }
        }
        post(getBaseUrl(), params, callback);
    }

    /**
     * The older buy-now of a topic's product, by the spec (sku) alone.
     */
    public static void buyProduct(String specId, int count, ResponseCallbackImpl<CheckoutResult> callback) {
        // Sends only spec_id and count under the inherited BUY_PRODUCT method name, so no product
        // id, tracking or groupon type is included.
        BaseRequestParams params = new BaseRequestParams(BUY_PRODUCT);
        params.put("spec_id", specId);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }

    public static void checkoutShoppingSelectItems(ArrayList<ShoppingCartItem> checkoutItems,
            ResponseCallbackImpl<CheckoutResult> callback) {
        BaseRequestParams params = new BaseRequestParams("checkout_shoppingselect_items");
        // The whole list is serialized with the shared Gson into the single shoppingcart_items
        // field. This method differs from checkoutShoppingCartItems only by its server method
        // name.
        params.put("shoppingcart_items", GsonManager.getGson().toJson(checkoutItems));
        post(getBaseUrl(), params, callback);
    }

    public static void checkoutShoppingCartItems(ArrayList<ShoppingCartItem> checkoutItems,
            ResponseCallbackImpl<CheckoutResult> callback) {
        BaseRequestParams params = new BaseRequestParams("checkout_shoppingcart_items");
        params.put("shoppingcart_items", GsonManager.getGson().toJson(checkoutItems));
        post(getBaseUrl(), params, callback);
    }
}
