/*
 * Holds one Payment, which groups the orders with their sum and paySum.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Payment;

public class PaymentResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public Payment payment;
}
