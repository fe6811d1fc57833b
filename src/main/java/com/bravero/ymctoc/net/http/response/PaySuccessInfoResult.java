/*
 * Describes one paid product: its name, a url, an image and a price. The price is kept as a double
 * and only turned into text by getProductPrice, so code that needs arithmetic reads the field
 * directly.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymsdk.net.utils.PriceUtils;

public class PaySuccessInfoResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String productName;
    public String productUrl;
    /**
     * Despite its name this is a BaseImage, not a string; its getImageUrl gives the address to
     * show.
     */
    public BaseImage productImageUrl;
    public double productPrice;

    public String getProductName() {
        return productName;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public BaseImage getProductImageUrl() {
        return productImageUrl;
    }

    /**
     * The price as shown to the user, formatted by PriceUtils (2.0 gives "2", 1.555 gives "1.56").
     */
    public String getProductPrice() {
        // Nothing is cached, so each call formats the current double again.
        return PriceUtils.formatPrice(productPrice);
    }
}
