/*
 * Wraps a BaseProduct for nearby listings. It also keeps a deprecated user field, whose comment
 * says the user belongs in the product object and should not be used.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class NearbyProduct extends BaseObject {
    private static final long serialVersionUID = -1450937867880039278L;
    private BaseProduct product;
    @Deprecated
    private BaseUser user;//添加在产品对象中，不要使用

    public BaseProduct getProduct() {
        return product;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setProduct(BaseProduct product) {
        this.product = product;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }
}
