/*
 * Returns the refreshed BaseProduct with a successMessage text; only the product has a getter, and
 * the message is read from its field.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseProduct;

public class ProductRefreshResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String successMessage;
    public BaseProduct product;

    public BaseProduct getProduct() {
        return product;
    }
}
