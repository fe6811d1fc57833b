/*
 * Fetches policy text through an older and a newer action, loads the report options, and files a
 * report against a product or a user. Every method posts to getBaseUrl().
 */
package com.bravero.ymctoc.liequnet.api;

import com.google.gson.Gson;
import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.PolicyResult;
import com.bravero.ymctoc.net.http.response.ReportContentResult;
import com.bravero.ymctoc.net.model.ReportContent;
import com.bravero.ymctoc.ui.activity.ReportActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class PolicyApis extends HttpApiBase {


    /**
     * 获取政策
     * @param callback
     */

    @Deprecated
    public static void getPolicy( ResponseCallbackImpl<PolicyResult> callback) {
        // Deprecated; getPolicyTwo returns the same result type through the "get_policy_two"
        // action.
        BaseRequestParams params = new BaseRequestParams("get_policy");
        post(getBaseUrl(), params, callback);
    }



    /**
     * 获取政策 新的接口
     */
    public static void getPolicyTwo( ResponseCallbackImpl<PolicyResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_policy_two");
        post(getBaseUrl(), params, callback);
    }


    /**
     * 获取举报内容
     */
    public static void getReport(ResponseCallbackImpl<ReportContentResult> callback){
        BaseRequestParams params = new BaseRequestParams("get_report_content");
        post(getBaseUrl(), params, callback);
    }

    /**
     * 举报
     *
     * @param type
     * @param userId 用户id或者商品id
     * @param reportContent
     * @param callback
     */
    public static void report(ReportActivity.ReportType type, String userId, ReportContent reportContent,ResponseCallbackImpl<BaseResponse> callback){
        // type picks both the action and the id key. Only PRODUCT sends product_id; any other
        // value, including null, sends report_user with report_user_id.
        BaseRequestParams params = new BaseRequestParams((type == ReportActivity.ReportType.PRODUCT) ? "report_product" : "report_user");
        if(type == ReportActivity.ReportType.PRODUCT){
            params.put("product_id", userId);
        }else{
            params.put("report_user_id", userId);
        }

        // reportContent is serialized with a new Gson instance, so a null value goes out as
        // "null".
        params.put("report_content", new Gson().toJson(reportContent));

        post(getBaseUrl(),params,callback);
    }

}
