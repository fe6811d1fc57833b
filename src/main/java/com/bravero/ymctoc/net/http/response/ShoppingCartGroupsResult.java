/*
 * Holds the shopping cart as ShoppingCartGroup entries in shoppingCartGroups, with the items in
 * unAvailableItems kept in a separate list, plus a couponInfo text. Each getter returns its field
 * unchanged, null when unset.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.ShoppingCartGroup;
import com.bravero.ymctoc.net.model.ShoppingCartItem;

import java.util.ArrayList;

public class ShoppingCartGroupsResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<ShoppingCartGroup> shoppingCartGroups;
    public ArrayList<ShoppingCartItem> unAvailableItems;
    public String couponInfo;

    public ArrayList<ShoppingCartGroup> getShoppingCartGroups() {
        return shoppingCartGroups;
    }

    public ArrayList<ShoppingCartItem> getUnAvailableItems() {
        return unAvailableItems;
    }

    public String getCouponInfo() {
        return couponInfo;
    }
}
