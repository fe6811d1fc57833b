/*
 * Pairs one Product with a distance tag string, so a product listing can show how far away the
 * product is; both fields are private with plain accessors.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class CityProduct extends BaseObject {
    private static final long serialVersionUID = -5624418861391700424L;

    private Product product;
    private String distanceTag;

    public String getDistanceTag() {
        return distanceTag;
    }

    public Product getProduct() {
        return product;
    }

    public void setDistanceTag(String distanceTag) {
        this.distanceTag = distanceTag;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
