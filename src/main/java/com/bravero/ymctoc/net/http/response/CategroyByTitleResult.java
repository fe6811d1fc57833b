/*
 * Adds one Category and currentSoldPrice to the envelope. The price is a String, so callers parse
 * it before doing any arithmetic.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Category;

public class CategroyByTitleResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public Category category;
    public String currentSoldPrice;

    public Category getCategory() {
        return category;
    }

    public String getCurrentSoldPrice() {
        return currentSoldPrice;
    }
}
