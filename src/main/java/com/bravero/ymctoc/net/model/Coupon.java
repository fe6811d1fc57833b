/*
 * Holds one coupon: its type and status, a short name, description, face value, threshold sum,
 * usage condition, status image, start and end times, a target URI and the product ids it applies
 * to. Only getCouponTypeText does more than read or write a field, turning the type into a display
 * label.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class Coupon extends BaseObject {

    private static final long serialVersionUID = -4011324103131605321L;
    public CouponType couponType;
    public String displayShortName;
    public String desc;
    /**
     * A double, passed through unchanged; this class does no rounding or currency handling.
     */
    public double denomination;
    /**
     * Compared with nothing here; any check against an order total happens in the callers.
     */
    public double limitedSum;
    public String useCondition;
    /**
     * The only private data field, so it is reached only through its getter and setter.
     */
    private BaseImage imageCouponStatus;
    public CouponStatus status;
    /**
     * Both dates are raw longs and are stored as given; nothing checks that startDate comes before
     * endDate.
     */
    public long startDate;
    public long endDate;
    public String targetUri;
    /**
     * Returned as the live list, not a copy.
     */
    public ArrayList<String> useForProductIds;

    public CouponType getCouponType() {
        return couponType;
    }

    /**
     * A null type gives an empty string, CASH_COUPON gives the cash-coupon label, and any other
     * type gives the full-reduction label. With ABOVE_GET_OFF_COUPON, for example, the first check
     * fails, so the second label is returned. A new CouponType constant would also fall into that
     * second label unless this method is changed.
     */
    public String getCouponTypeText() {
        return couponType != null ? couponType == CouponType.CASH_COUPON ? "现金券" : "满减券" : "";
    }

    public double getDenomination() {
        return denomination;
    }

    public String getDesc() {
        return desc;
    }

    public String getDisplayShortName() {
        return displayShortName;
    }

    public long getEndDate() {
        return endDate;
    }

    public BaseImage getImageCouponStatus() {
        return imageCouponStatus;
    }

    public double getLimitedSum() {
        return limitedSum;
    }

    public long getStartDate() {
        return startDate;
    }

    public CouponStatus getStatus() {
        return status;
    }

    public String getTargetUri() {
        return targetUri;
    }

    public String getUseCondition() {
        return useCondition;
    }

    public ArrayList<String> getUseForProductIds() {
        return useForProductIds;
    }

    public void setCouponType(CouponType couponType) {
        this.couponType = couponType;
    }

    public void setDenomination(double denomination) {
        this.denomination = denomination;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDisplayShortName(String displayShortName) {
        this.displayShortName = displayShortName;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setImageCouponStatus(BaseImage imageCouponStatus) {
        this.imageCouponStatus = imageCouponStatus;
    }

    public void setLimitedSum(double limitedSum) {
        this.limitedSum = limitedSum;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setStatus(CouponStatus status) {
        this.status = status;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }

    public void setUseCondition(String useCondition) {
        this.useCondition = useCondition;
    }

    public void setUseForProductIds(ArrayList<String> useForProductIds) {
        this.useForProductIds = useForProductIds;
    }

    public static enum CouponStatus {
        AVAILABLE, // 可用
        USED, // 已使用
        UNAVAILABLE;// 不可用
    }

    public static enum CouponType {
        CASH_COUPON, // 现金券
        ABOVE_GET_OFF_COUPON;// 满减券
    }
}
