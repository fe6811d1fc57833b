/*
 * Links a product to a seller and a user, with a creation time and a handling state. getState
 * never returns null: a missing state reads as NOT_DEALED.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class LinkProduct extends BaseObject {

    public enum LinkSubjectState {
        ACCEPTED, REJECTED, NOT_DEALED;
    }

    private static final long serialVersionUID = 1693850044975118295L;
    public long createAt;

    public BaseProduct product;

    public BaseUser seller;

    /**
     * This is private, so reads go through getState, which supplies the default.
     */
    private LinkSubjectState state;

    public BaseUser user;


    public long getCreateAt() {
        return createAt;
    }


    public BaseProduct getProduct() {
        return product;
    }


    public BaseUser getSeller() {
        return seller;
    }


    /**
     * Fills a null state with NOT_DEALED and stores it, so the first read changes the object.
     * After setState(null), the next getState returns NOT_DEALED again.
     */
    public LinkSubjectState getState() {
        if (state == null) {
            state = LinkSubjectState.NOT_DEALED;
        }
        return state;
    }


    public BaseUser getUser() {
        return user;
    }


    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setProduct(BaseProduct product) {
        this.product = product;
    }

    public void setSeller(BaseUser seller) {
        this.seller = seller;
    }

    public void setState(LinkSubjectState state) {
        this.state = state;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }
}
