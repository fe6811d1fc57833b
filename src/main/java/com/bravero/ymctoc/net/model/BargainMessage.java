/*
 * Plain data for one bargaining step: the product, the three users involved, both sides' prices, a
 * cause text, the BargainState, a time, the content and the Order when there is one. Only a few
 * fields have accessors; the rest are read or written directly.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * One step of a bargaining talk. userType 1 means the current user is the buyer, 2 the seller, 3 a
 * notice from the system.
 */
public class BargainMessage extends BaseObject {
    private static final long serialVersionUID = 1L;

    public int bargainTalkId;
    public BaseProduct bargainProduct;
    public BaseUser buyUser;
    public BaseUser sellerUser;
    public BaseUser bargainUser;
    public double buyerPrice;
    public double sellerPrice;
    public String bargainCause;
    public BargainState bargainState;
    /**
     * A long with no unit fixed in this class.
     */
    public long bargainTime;
    public String content;
    public Order order;
    public int userType;
    public String permuteUrl;
    /**
     * A public field, not a method, despite the is prefix; it is false until set.
     */
    public boolean isFromProductDetail;

    public void setBargainProduct(BaseProduct bargainProduct) {
        this.bargainProduct = bargainProduct;
    }

    public void setBuyUser(BaseUser buyUser) {
        this.buyUser = buyUser;
    }

    public void setSellerUser(BaseUser sellerUser) {
        this.sellerUser = sellerUser;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getPermuteUrl() {
        return permuteUrl;
    }

    /**
     * Each side has an offer state and a cause state, followed by the seller's accept or reject,
     * the buyer's ordered state and an invalid state. Renaming a constant changes its name()
     * string.
     */
    public enum BargainState {
        BUYER_OFFER_PRICE, BUYER_BARGAIN_CAUSE, SELLER_OFFER_PRICE, SELLER_BARGAIN_CAUSE, SELLER_ACCEPT,
        SELLER_REJECT, BUYER_OFFER_ORDERED, BARGAIN_INVALID
    }
}
