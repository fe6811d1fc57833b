/*
 * Read-only holder of the two users and their Product lists. Each getter returns its field itself,
 * so callers share the same lists and may change them, and any field never assigned reads null.
 * The seller and buyer lists are kept apart and never merged here.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

/**
 * A permute (swap) offer: the seller's products against the buyer's products.
 */
public class Permute extends BaseObject {
    private static final long serialVersionUID = 1L;

    public BaseUser seller;
    public BaseUser buyer;
    public ArrayList<Product> sellerProducts;
    public ArrayList<Product> buyerProducts;

    public BaseUser getSeller() {
        return seller;
    }

    public BaseUser getBuyer() {
        return buyer;
    }

    public ArrayList<Product> getSellerProducts() {
        return sellerProducts;
    }

    public ArrayList<Product> getBuyerProducts() {
        return buyerProducts;
    }
}
