/*
 * Holds a single Order in a public field, with no behaviour of its own.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Order;

public class OrderDetailResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public Order order;
}
