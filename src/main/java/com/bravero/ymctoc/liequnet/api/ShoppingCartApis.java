/*
 * Wraps the cart endpoints as form posts to the plain base url, each building a BaseRequestParams
 * for its endpoint and passing the typed callback on. Items are picked by product and spec when
 * added, but by cart item id once they are in the cart, so the ids that getShoppingCartItems
 * answers are what modify and remove need. Lists go as JSON strings made by the shared Gson.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.DetailProductResult;
import com.bravero.ymctoc.net.http.response.ShoppingCartAddResult;
import com.bravero.ymctoc.net.http.response.ShoppingCartGroupsResult;
import com.bravero.ymctoc.net.http.response.ShoppingCartResult;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

/**
 * The current user's shopping cart. Lists of items and of item ids go as JSON.
 */
public class ShoppingCartApis extends HttpApiBase {

    /**
     * Adds count of one spec of a product. tracking goes along as given, and the answer is a
     * ShoppingCartAddResult.
     */
    public static void addShoppingCartItem(String productId, String specId, int count, String tracking,
            ResponseCallbackImpl<ShoppingCartAddResult> callback) {
        BaseRequestParams params = new BaseRequestParams(ADD_SHOPPINGCART_ITEM);
        params.put("product_id", productId);
        params.put("spec_id", specId);
        params.put("count", count);
        params.put("tracking", tracking);
        post(getBaseUrl(), params, callback);
    }

    /** The cart, grouped by seller, with the items that can no longer be bought. */
    public static void getShoppingCartItems(ResponseCallbackImpl<ShoppingCartGroupsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_SHOPPINGCART);
        post(getBaseUrl(), params, callback);
    }

    /** The specs (sku) of a product, to pick another spec for a cart item. */
    public static void getProductSkuInfo(String productId, ResponseCallbackImpl<DetailProductResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_PRODUCT_SKU_INFO);
        params.put("product_id", productId);
        post(getBaseUrl(), params, callback);
    }

    /** Saves the changed counts or specs of the items. */
    public static void modifyShoppingCartItems(ArrayList<ShoppingCartItem> items,
            ResponseCallbackImpl<ShoppingCartResult> callback) {
        BaseRequestParams params = new BaseRequestParams(MODIFY_SHOPPINGCART_ITEMS);
        // The whole list goes as one JSON array, and the answer is a full ShoppingCartResult
        // rather than a plain BaseResponse.
        params.put("shoppingcart_items", GsonManager.getGson().toJson(items));
        post(getBaseUrl(), params, callback);
    }

    /**
     * Plain removal, the same as the three-argument form with moveToFavorites false.
     */
    public static void removeShoppingCartItems(ArrayList<String> itemIds, ResponseCallbackImpl<BaseResponse> callback) {
        removeShoppingCartItems(itemIds, callback, false);
    }

    /**
     * Removes the items from the cart; with moveToFavorites their products go to the favorites
     * first.
     */
    public static void removeShoppingCartItems(ArrayList<String> itemIds, ResponseCallbackImpl<BaseResponse> callback,
            boolean moveToFavorites) {
        // The flag only picks the endpoint. The body is the same shoppingcart_item_ids JSON array
        // either way; for example, two ids go together as one string.
        BaseRequestParams params = new BaseRequestParams(moveToFavorites ? MOVE_SCITEM_TO_FAVORITES
                : REMOVE_SHOPPINGCART_ITEMS);
        params.put("shoppingcart_item_ids", GsonManager.getGson().toJson(itemIds));
        post(getBaseUrl(), params, callback);
    }
}
