/*
 * Adds one DiscountActivity to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.DiscountActivity;

public class DiscountActivityResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public DiscountActivity discountActivity;

    public DiscountActivity getDiscountActivity() {
        return discountActivity;
    }
}
