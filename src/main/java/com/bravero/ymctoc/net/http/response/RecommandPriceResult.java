/*
 * Holds one price, currentSoldPrice, as a String rather than a number, so callers parse it or show
 * it as text.
 */
package com.bravero.ymctoc.net.http.response;

public class RecommandPriceResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String currentSoldPrice;

    public String getCurrentSoldPrice() {
        return currentSoldPrice;
    }
}
