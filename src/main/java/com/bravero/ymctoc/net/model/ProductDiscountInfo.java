/*
 * Describes a product's promotion: the kind of discount, the discounted price, limits and stage,
 * reminder state, sales and stock counts, a sold-out link and display marks. Every field is
 * private with a plain getter and setter. No method relates one field to another, so values such
 * as stockCount, soldRate and soldNumDisplay are kept only as given. Two nested enums name the
 * discount kinds and the special product kind.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class ProductDiscountInfo extends BaseObject {
    /**
     * 类型
     */
    private DiscountType type;

    /**
     * 优惠后价格
     */
    private double discountPrice;

    /**
     * 限量
     */
    private int litimedCount;

    /**
     * 限时 几期
     */
    private DiscountStage discountStage;

    /**
     * 已购状态的时候为购买成员（拼团人数）
     */
    private int severalMember;

    /**
     * 商品提醒状态
     */
    private boolean remindFlag;

    /**
     * 商品提醒人数
     */
    private int remindedNum;

    /**
     * 已经售出的数量
     */
    private int soldRate;

    /**
     * 售完跳转链接
     */
    private String soldOutURI;

    /**
     * 剩余库存
     */
    private int stockCount;

    /**
     * 显示售出的件数
     */
    private int soldNumDisplay;

    /**
     * 促销商品的文字提醒
     */
    private String stockTips;

    /**
     * 图片标记
     */
    private BaseImage imageMark;
    /**
     * 特殊商品
     */
    private DiscountProductType discountProductType;

    /**
     * Returned as a double exactly as stored; an unset price reads as 0.0, which cannot be told
     * apart from a real zero price.
     */
    public double getDiscountPrice() {
        return this.discountPrice;
    }

    public DiscountProductType getDiscountProductType() {
        return this.discountProductType;
    }

    public DiscountStage getDiscountStage() {
        return this.discountStage;
    }

    public BaseImage getImageMark() {
        return this.imageMark;
    }

    public int getLitimedCount() {
        return this.litimedCount;
    }

    public int getRemindedNum() {
        return this.remindedNum;
    }

    /**
     * Read and written as given; no code here ties it to stockCount, soldRate or soldNumDisplay.
     */
    public int getSeveralMember() {
        return this.severalMember;
    }

    public int getSoldNumDisplay() {
        return this.soldNumDisplay;
    }

    public String getSoldOutURI() {
        return this.soldOutURI;
    }

    public int getSoldRate() {
        return this.soldRate;
    }

    public int getStockCount() {
        return this.stockCount;
    }

    public String getStockTips() {
        return this.stockTips;
    }

    public DiscountType getType() {
        return this.type;
    }

    /**
     * Defaults to false until setRemindFlag is called, and changes independently of remindedNum.
     */
    public boolean isRemindFlag() {
        return this.remindFlag;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setDiscountProductType(DiscountProductType discountProductType) {
        this.discountProductType = discountProductType;
    }

    public void setDiscountStage(DiscountStage discountStage) {
        this.discountStage = discountStage;
    }

    public void setImageMark(BaseImage imageMark) {
        this.imageMark = imageMark;
    }

    public void setLitimedCount(int litimedCount) {
        this.litimedCount = litimedCount;
    }

    public void setRemindFlag(boolean remindFlag) {
        this.remindFlag = remindFlag;
    }

    public void setRemindedNum(int remindedNum) {
        this.remindedNum = remindedNum;
    }

    public void setSeveralMember(int severalMember) {
        this.severalMember = severalMember;
    }

    public void setSoldNumDisplay(int soldNumDisplay) {
        this.soldNumDisplay = soldNumDisplay;
    }

    public void setSoldOutURI(String soldOutURI) {
        this.soldOutURI = soldOutURI;
    }

    public void setSoldRate(int soldRate) {
        this.soldRate = soldRate;
    }

    public void setStockCount(int stockCount) {
        this.stockCount = stockCount;
    }

    public void setStockTips(String stockTips) {
        this.stockTips = stockTips;
    }

    public void setType(DiscountType type) {
        this.type = type;
    }

    /**
     * SUPER_STAR is the only constant, so a null discountProductType means no special product kind
     * was set.
     */
    public enum DiscountProductType {
        SUPER_STAR
    }

    /**
     * Code that switches on type must also handle null, which is the value before setType is
     * called.
     */
    public enum DiscountType {
        TIME_LIMITED, // 限时
        PRICE_LITMED, // 限量
        GROUPON       // 拼团
    }
}
