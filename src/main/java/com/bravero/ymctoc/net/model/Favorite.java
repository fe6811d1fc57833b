/*
 * Pairs a user with a product, plus a long createAt value. The fields are public and can also be
 * reached through plain getters and setters with no checks.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class Favorite extends BaseObject {

    private static final long serialVersionUID = -8681951487582381516L;

    /**
     * This is 0 until set, because a long field defaults to 0.
     */
    public long createAt;
    public BaseProduct product;
    public User user;

    public long getCreateAt() {
        return createAt;
    }

    public BaseProduct getProduct() {
        return product;
    }

    public User getUser() {
        return user;
    }


    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setProduct(BaseProduct product) {
        this.product = product;
    }

    public void setUser(User user) {
        this.user = user;
    }

}
