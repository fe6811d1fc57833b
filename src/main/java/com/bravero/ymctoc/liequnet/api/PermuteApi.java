/*
 * Handles the exchange requests: paging through the user's own products that can be exchanged,
 * fetching exchange details for a chosen product and offered products, and submitting the
 * exchange. Every method posts to getBaseUrl(). Lists and result objects are serialized with a new
 * Gson instance rather than GsonManager.
 */
package com.bravero.ymctoc.liequnet.api;

import com.google.gson.Gson;
import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.PermuteAbleProductsResult;
import com.bravero.ymctoc.net.http.response.PermuteResult;
import com.bravero.ymctoc.net.http.response.PermuteSureResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.List;

public class PermuteApi extends HttpApiBase {

    /**
     * 请求可以交换的商品列表
     * @param lastId
     * @param count
     * @param callback
     */
    public static void getPermuteProducts(String lastId, int count, ResponseCallbackImpl<PermuteAbleProductsResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_my_change_able_products");

        params.put("last_id", lastId);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }

    /**
     * userId is sent as "seller_id". changeProducts becomes a JSON array, so ids "12" and "34" go
     * out as ["12","34"], and a null list goes out as "null".
     */
    public static void getpermuteDetailFromPermuteable(String userId,
                                                 String productId,
                                                List<String> changeProducts,
                                                ResponseCallbackImpl<PermuteResult> callback) {
        BaseRequestParams params = new BaseRequestParams("change_detail_from_my_change_able_products");

        params.put("seller_id",userId);
        params.put("product_id",productId);
        Gson gson = new Gson();
        String str = gson.toJson(changeProducts);
        params.put("permute_products_id",str);

        post(getBaseUrl(), params, callback);
    }

    /**
     * 用户请求交换的请求
     * @param permuteResult
     * @param callback
     */
    public static void surePermute(PermuteResult permuteResult,
                                   ResponseCallbackImpl<PermuteSureResult> callback) {
        BaseRequestParams params = new BaseRequestParams("permute");
        Gson gson = new Gson();
        // The whole PermuteResult, as received from a detail call or built by the caller, is sent
        // back as one JSON string.
        String str = gson.toJson(permuteResult);
        params.put("permute_result",str);
        post(getBaseUrl(), params, callback);
    }

}
