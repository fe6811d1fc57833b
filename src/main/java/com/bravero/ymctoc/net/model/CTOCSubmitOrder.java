/*
 * Only coupon has a setter and only shoppingcart_items has a getter; address and sumbitMessage are
 * set directly. The field names keep their underscores and spelling, since renaming them changes
 * what the class exposes.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

/**
 * One order as sent to confirm_order: the items of one seller with the address, the chosen coupon
 * and the buyer's message to the seller.
 */
public class CTOCSubmitOrder extends BaseObject {
    private static final long serialVersionUID = 1L;

    public YMCtoCAddress address;
    public Coupon coupon;
    public ArrayList<ShoppingCartItem> shoppingcart_items;
    public SellerMessage sumbitMessage;

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public ArrayList<ShoppingCartItem> getShoppingcart_items() {
        return shoppingcart_items;
    }
}
