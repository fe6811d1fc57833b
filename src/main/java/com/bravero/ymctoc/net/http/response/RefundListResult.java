/*
 * Carries a list of BaseRefund entries; getRefundList returns the field itself, null rather than
 * an empty list when unset.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseRefund;

import java.util.ArrayList;

public class RefundListResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<BaseRefund> refundList;

    public ArrayList<BaseRefund> getRefundList() {
        return refundList;
    }
}
