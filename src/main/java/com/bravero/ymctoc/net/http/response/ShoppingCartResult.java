/*
 * Holds one ShoppingCartItem, returned unchanged by getShoppingCartItem and null when the field
 * was never set.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.ShoppingCartItem;

public class ShoppingCartResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ShoppingCartItem shoppingCartItem;

    public ShoppingCartItem getShoppingCartItem() {
        return shoppingCartItem;
    }
}
