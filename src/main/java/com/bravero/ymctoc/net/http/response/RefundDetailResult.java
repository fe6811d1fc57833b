/*
 * Wraps one RefundDetail; getRefundDetail returns the field as is, null when it was never set.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.RefundDetail;

public class RefundDetailResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public RefundDetail refundDetail;

    public RefundDetail getRefundDetail() {
        return refundDetail;
    }
}
