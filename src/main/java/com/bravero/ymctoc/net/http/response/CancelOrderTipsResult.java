/*
 * Carries the text of the cancel order prompt, a title and a body, plus the service phone number
 * shown with it.
 */
package com.bravero.ymctoc.net.http.response;

public class CancelOrderTipsResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String tipsTitle;
    public String tipsContent;
    public String servicePhoneNum;

    public String getTipsTitle() {
        return tipsTitle;
    }

    public String getTipsContent() {
        return tipsContent;
    }

    public String getServicePhoneNum() {
        return servicePhoneNum;
    }
}
