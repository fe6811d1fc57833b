/*
 * Pairs one user with a list of that user's products and a flag telling whether more products
 * exist beyond the list. user and productList are public fields that also have accessors, while
 * hasMore is reachable only through isHasMore and setHasMore.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class NearbyPerson extends BaseObject {
    private static final long serialVersionUID = -8099845283228442060L;

    public BaseUser user;
    public ArrayList<BaseProduct> productList;
    private boolean hasMore;//是否有更多商品

    public ArrayList<BaseProduct> getProductList() {
        return productList;
    }

    public BaseUser getUser() {
        return user;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setProductList(ArrayList<BaseProduct> productList) {
        this.productList = productList;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }
}
