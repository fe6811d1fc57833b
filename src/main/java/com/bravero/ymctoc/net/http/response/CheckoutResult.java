/*
 * Answers a checkout request, and the screens also pass this object along. address and
 * bargainTalkId have setters, so a screen can change them on the answer it holds before
 * confirming.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Coupon;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.net.model.YMCtoCAddress;

import java.util.ArrayList;

/**
 * The orders to confirm, one per seller. shoppingCartItems are the items the server refused (sold
 * out, off the shelf); bargainId/bargainTalkId and permuteId/permuteTalkId are set by the screens
 * that start a checkout from a bargain or a permute talk and go back with the confirmation.
 */
public class CheckoutResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<Order> orders;
    public YMCtoCAddress address;
    public ArrayList<Coupon> coupons;
    public ArrayList<ShoppingCartItem> shoppingCartItems;
    public String bargainId;
    /**
     * Talk ids are ints while the bargain and permute ids are Strings; an unset talk id reads as 0
     * and an unset id as null.
     */
    public int bargainTalkId;
    public String permuteId;
    public int permuteTalkId;

    public ArrayList<Order> getOrders() {
        return orders;
    }

    /**
     * Replacing the address changes this object only; nothing goes to the server until the caller
     * sends another request.
     */
    public void setAddress(YMCtoCAddress address) {
        this.address = address;
    }

    public ArrayList<Coupon> getCoupons() {
        return coupons;
    }

    public ArrayList<ShoppingCartItem> getShoppingCartItems() {
        return shoppingCartItems;
    }

    public void setBargainTalkId(int bargainTalkId) {
        this.bargainTalkId = bargainTalkId;
    }
}
