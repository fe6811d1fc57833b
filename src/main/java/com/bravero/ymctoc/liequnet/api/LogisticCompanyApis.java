/*
 * Posts two logistics lookups: the list of companies for a query type, and the company name for a
 * waybill number.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.LogisticCompanyResult;
import com.bravero.ymsdk.net.callback.ResponseCallback;

public class LogisticCompanyApis extends HttpApiBase {
    /**
     * 物流公司信息
     *
     * @param type     物流查询类型
     * @param callback
     */
    public static void getLogisticCompanyList(
            int type, ResponseCallback<LogisticCompanyResult> callback) {
        // Goes to the plain base URL, and type is passed through unchecked.
        BaseRequestParams param = new BaseRequestParams("logistic_company_list");
        param.put("type", type);
        HttpApiBase.post(getBaseUrl(), param, callback);
    }

    /**
     * 根据运单号，查询物流公司
     *
     * @param num
     * @param callback
     */
    public static void getLogisticCompanyNameByNum(String num, ResponseCallback<LogisticCompanyResult> callback) {
        // Unlike the list request, this one goes to the secure base URL.
        BaseRequestParams param = new BaseRequestParams("get_express_name_by_num");
        param.put("num", num);
        HttpApiBase.post(getSecureBaseUrl(), param, callback);
    }
}
