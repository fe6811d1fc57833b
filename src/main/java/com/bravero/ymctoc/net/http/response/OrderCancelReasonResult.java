/*
 * Carries a list of OrderCancelReason entries; the getter hands back the field itself, which stays
 * null unless something assigns it.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.OrderCancelReason;

import java.util.ArrayList;

public class OrderCancelReasonResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<OrderCancelReason> orderCancelReasons;

    public ArrayList<OrderCancelReason> getOrderCancelReasons() {
        return orderCancelReasons;
    }
}
