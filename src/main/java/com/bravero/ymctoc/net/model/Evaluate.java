/*
 * Holds one rating record as a plain data model: the rater, the rated cart item, the rating text,
 * images and time, a reply, a second round of content, images and reply, and a status. Each
 * accessor reads or writes one field with no checks, so a null stays null. The two nested enums
 * turn their constants into text in different ways: one by lowercased name, the other by a fixed
 * number.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class Evaluate extends BaseObject {

    /**
     * toString lowercases the constant name, so SELLER_REPLY prints as "seller_reply" and
     * BUYER_REPLY prints as "buyer_reply".
     */
    public enum EvaluateReplyStatus {
        SELLER_REPLY, BUYER_REPLY;
        @Override
        public String toString() {
            return this.name().toLowerCase();
        }
    }

    /**
     * Each constant carries a fixed number, and toString returns that number as text, so
     * BUYER_RATED prints "1" and SELLER_REPLY_CLOSED prints "6". The numbers skip 5, so
     * SELLER_REPLY_CLOSED has ordinal() 4 but getPosition() 6; use getPosition, not the ordinal.
     */
    public enum EvaluateStatus {
        BUYER_RATED(1), SELLER_REPLIED(2), BUYER_REPLIED(3), SELLER_REPLIED_MORE(4), SELLER_REPLY_CLOSED(6);
        int position;

        EvaluateStatus(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public String toString() {
            return String.valueOf(position);
        }
    }

    public String content;
    public String createTime;
    public BaseImage image;
    /**
     * The more* fields repeat content, rateImages and reply for a second round, and each keeps its
     * own time string apart from createTime and replyTime.
     */
    private String moreContent;
    private String moreContentTime;
    private ArrayList<BaseImage> moreImages;
    private String moreReply;
    private String moreReplyTime;
    private ArrayList<BaseImage> rateImages;
    public int rateType;
    public User rateUser;
    private String reply;
    private String replyTime;
    public ShoppingCartItem shoppingCartItem;

    /**
     * This is marked deprecated next to the single shoppingCartItem field. Both are set on their
     * own, and nothing here keeps them consistent.
     */
    @Deprecated
    public ArrayList<ShoppingCartItem> shoppingCartItems;
    /**
     * This stays null until setStatus is called, and there is no fallback to BUYER_RATED.
     */
    private EvaluateStatus status;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public BaseImage getImage() {
        return image;
    }

    public String getMoreContent() {
        return moreContent;
    }

    public String getMoreContentTime() {
        return moreContentTime;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<BaseImage> getMoreImages() {
        return moreImages;
    }

    public String getMoreReply() {
        return moreReply;
    }

    public String getMoreReplyTime() {
        return moreReplyTime;
    }

    /*评价的图片*/
    public ArrayList<BaseImage> getRateImages() {
        return rateImages;
    }

    public int getRateType() {
        return rateType;
    }

    public User getRateUser() {
        return rateUser;
    }

    public String getReply() {
        return reply;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public ShoppingCartItem getShoppingCartItem() {
        return shoppingCartItem;
    }

    /**
     * 评价的商品(数组对象)
     */
    public ArrayList<ShoppingCartItem> getShoppingCartItems() {
        return shoppingCartItems;
    }

    public EvaluateStatus getStatus() {
        return status;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setImage(BaseImage image) {
        this.image = image;
    }

    public void setMoreContent(String moreContent) {
        this.moreContent = moreContent;
    }

    public void setMoreContentTime(String moreContentTime) {
        this.moreContentTime = moreContentTime;
    }

    public void setMoreImages(ArrayList<BaseImage> moreImages) {
        this.moreImages = moreImages;
    }

    public void setMoreReply(String moreReply) {
        this.moreReply = moreReply;
    }

    public void setMoreReplyTime(String moreReplyTime) {
        this.moreReplyTime = moreReplyTime;
    }

    public void setRateImages(ArrayList<BaseImage> rateImages) {
        this.rateImages = rateImages;
    }

    public void setRateType(int rateType) {
        this.rateType = rateType;
    }

    public void setRateUser(User rateUser) {
        this.rateUser = rateUser;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setShoppingCartItem(ShoppingCartItem shoppingCartItem) {
        this.shoppingCartItem = shoppingCartItem;
    }

    public void setShoppingCartItems(ArrayList<ShoppingCartItem> shoppingCartItems) {
        this.shoppingCartItems = shoppingCartItems;
    }

    public void setStatus(EvaluateStatus status) {
        this.status = status;
    }

}
