/*
 * Answers a refund action with a flag telling whether the refund state changed and a promptMessage
 * text, each returned unchanged by its getter.
 */
package com.bravero.ymctoc.net.http.response;

public class RefundInstantResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public boolean refundStateChange;
    public String promptMessage;

    public boolean isRefundStateChange() {
        return refundStateChange;
    }

    public String getPromptMessage() {
        return promptMessage;
    }
}
