/*
 * Describes one group-buy: the order and product involved, share info, its status, its creation
 * and success times, the remaining time, the users who joined, and whether the current viewer has
 * joined. Every field is private behind plain accessors that store values as given.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

/**
 * 拼购套装说明 *
 */
public class Groupon extends BaseObject {

    /**
     * There are four stages. status stays null until setStatus is called, and nothing here moves
     * between stages or ties them to timeRemain.
     */
    public enum GrouponStatus {
        UNOPEN, OPENNING, SUCCESS, FAILURE
    }

    private long createTime;
    private Order order;
    private Product product;
    private ShareInfo shareInfo;
    private GrouponStatus status; // 拼购状态
    /**
     * This is an int while the other times are long, and this class fixes no unit for it.
     */
    private int timeRemain; // 剩余时间
    /**
     * This defaults to 0, so a zero value does not by itself show whether a success time was ever
     * set.
     */
    private long successTime; // 拼购成功时间
    private ArrayList<BaseUser> users; // 参加拼购人的角色列表

    /**
     * This is false until setAttend(true) is called. As a primitive, it has no unknown state.
     */
    private boolean attend;// 是否已参加拼购的活动（在拼购信息页面会用到）

    public long getCreateTime() {
        return createTime;
    }

    public Order getOrder() {
        return order;
    }

    public Product getProduct() {
        return product;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public GrouponStatus getStatus() {
        return status;
    }

    public long getSuccessTime() {
        return successTime;
    }

    public int getTimeRemain() {
        return timeRemain;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public ArrayList<BaseUser> getUsers() {
        return users;
    }

    public boolean isAttend() {
        return attend;
    }

    public void setAttend(boolean attend) {
        this.attend = attend;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }


    public void setStatus(GrouponStatus status) {
        this.status = status;
    }


    public void setSuccessTime(long successTime) {
        this.successTime = successTime;
    }


    public void setTimeRemain(int timeRemain) {
        this.timeRemain = timeRemain;
    }


    public void setUsers(ArrayList<BaseUser> users) {
        this.users = users;
    }

}
