/*
 * Requests groupon, stage-goods and discount-reminder data. Each method posts a fresh
 * BaseRequestParams to getBaseUrl() with the caller's callback. The no-argument requestStageGoods
 * delegates to the String overload with "0".
 */
package com.bravero.ymctoc.liequnet.api;

import android.text.TextUtils;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.DiscountActivityResult;
import com.bravero.ymctoc.net.http.response.DiscountProductsResult;
import com.bravero.ymctoc.net.http.response.GrouponProductsResult;
import com.bravero.ymctoc.net.http.response.GrouponResult;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class DiscountApis extends HttpApiBase {

    public static void requestGrouponDetail(String groupId, ResponseCallbackImpl<GrouponResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_groupon_info");
        params.put("groupon_id", groupId);
        post(getBaseUrl(), params, callback);
    }

    public static void requestGrouponList(Label label, int lastId, ResponseCallbackImpl<GrouponProductsResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_groupon_list");
        // The tag field is added only when a label with a non-empty id is given, and it then holds
        // the whole Label as Gson JSON. Otherwise the request has no tag field.
        if (label != null && !TextUtils.isEmpty(label.getId())) {
            params.put("tag", GsonManager.getGson().toJson(label));
        }
        params.put("last_id", lastId);
        // Page size is fixed at 20 and sent as a number, while lastId is the paging cursor.
        params.put("count", 20);
        post(getBaseUrl(), params, callback);
    }

    public static void requestStageGoods(ResponseCallbackImpl<DiscountProductsResult> callback) {
        requestStageGoods("0", callback);
    }

    public static void requestStageGoods(String lastId, ResponseCallbackImpl<DiscountProductsResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_stage_goods");
        // The argument named lastId is sent as stage_id, so the overload above sends stage_id "0".
        params.put("stage_id", lastId);
        post(getBaseUrl(), params, callback);
    }

    public static void requestSetDiscountRemind(RemindAction action, String productId, String discountActivityId,
            ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("set_product_discount_remind");
        // toString() on the enum yields the constant name, so the wire value is exactly remind or
        // unremind. A null action throws before anything is sent.
        params.put("action", action.toString());
        params.put("product_id", productId);
        params.put("discount_id", discountActivityId);
        post(getBaseUrl(), params, callback);
    }

    public static void requestRemindGoods(ResponseCallbackImpl<DiscountProductsResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_reminded_discount_goods");
        post(getBaseUrl(), params, callback);
    }

    public static void requestDiscountActivity(ResponseCallbackImpl<DiscountActivityResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_discount_activity");
        post(getBaseUrl(), params, callback);
    }

    /**
     * The lowercase constant names are the literal action values sent by requestSetDiscountRemind,
     * so renaming a constant changes the request.
     */
    public static enum RemindAction {
        remind, unremind
    }
}
