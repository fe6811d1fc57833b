/*
 * Stores one recommended friend: the platform the entry came from, the user, and a join time. The
 * join time is marked deprecated but can still be read and written through its accessors.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * 【朋友推荐】-> 列表的Model
 *
 */
public class FriendRecommendation extends BaseObject {

    private static final long serialVersionUID = 3449370296477221023L;

    /**
     * There are three source platforms, and platform stays null until it is set.
     */
    public static enum FriendRecommendationType {
        SINA, WEIXIN, MOBILE
    }

    @Deprecated
    public long joinAt; // 该用户加入云猫时间
    public FriendRecommendationType platform;

    /**
     * 属性
     * 可传入apiUser数据
     *
     * @see BaseUser
     */
    public BaseUser user;

    public long getJoinAt() {
        return joinAt;
    }

    public FriendRecommendationType getPlatform() {
        return platform;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setJoinAt(long joinAt) {
        this.joinAt = joinAt;
    }

    public void setPlatform(FriendRecommendationType platform) {
        this.platform = platform;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

}
