/*
 * Links a user to a product, together with an action string and a long happenTime. A deprecated
 * String time field and its accessors remain next to happenTime. Every field is public and has a
 * plain getter and setter.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class GoodsToUser extends BaseObject {

    private static final long serialVersionUID = 6597715973197996316L;

    /**
     * This is free-form text, and no set of allowed actions is enforced here.
     */
    public String action;

    /**
     * 商品
     * 可传入baseProduct数据
     *
     * @see BaseProduct
     */
    public BaseProduct goods;

    /**
     * This is 0 until set. It is the numeric time kept next to the deprecated string time field.
     */
    public long happenTime;

    @Deprecated
    public String time;

    /**
     * 用户
     * 可传入baseUser数据
     *
     * @see BaseUser
     */
    public BaseUser user;

    public String getAction() {
        return action;
    }

    public BaseProduct getGoods() {
        return goods;
    }

    public long getHappenTime() {
        return happenTime;
    }

    @Deprecated
    public String getTime() {
        return time;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setGoods(BaseProduct goods) {
        this.goods = goods;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    @Deprecated
    public void setTime(String time) {
        this.time = time;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

}
