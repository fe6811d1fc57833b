/*
 * Extends BaseRefund with the data of one refund: address, order, logistics, detail and
 * explanation texts, reason, images, a shopping cart item for the refund list, and where the
 * refund came from and what kind it is. Every field has a plain getter and setter except
 * refundType, which is public and has no accessors. Two nested enums carry numeric codes, and
 * their toString returns each code as decimal text.
 */
package com.bravero.ymctoc.net.model;

import java.util.ArrayList;

public class RefundDetail extends BaseRefund {
    private static final long serialVersionUID = 3542812946825789881L;
    /**
     * These fields are protected, so subclasses, and classes in this package, can read and write
     * them without going through the accessors.
     */
    protected YMCtoCAddress address;
    protected Order order;
    protected LogisticInformation logistic;
    /**
     * 产品详情
     */
    protected String refundDetail;
    /**
     * 第二行的红字
     */
    protected String refundDetailRed;
    /**
     * 退款说明
     */
    protected String refundExplain;
    protected String refundReason;
    protected ArrayList<BaseImage> images;
    private ShoppingCartItem refundShoppingCartItem;
    public RefundSource refundSource;
    public RefundType refundType;

    public YMCtoCAddress getAddress() {
        return address;
    }

    public ArrayList<BaseImage> getImages() {
        return images;
    }

    public LogisticInformation getLogistic() {
        return logistic;
    }

    public Order getOrder() {
        return order;
    }

    public String getRefundDetail() {
        return refundDetail;
    }

    public String getRefundDetailRed() {
        return refundDetailRed;
    }

    public String getRefundExplain() {
        return refundExplain;
    }

    public String getRefundReason() {
        return refundReason;
    }

    /**
     * 展示完美退款的列表
     */
    public ShoppingCartItem getRefundShoppingCartItem() {
        return refundShoppingCartItem;
    }

    public RefundSource getRefundSource() {
        return refundSource;
    }

    public void setAddress(YMCtoCAddress address) {
        this.address = address;
    }

    public void setImages(ArrayList<BaseImage> images) {
        this.images = images;
    }

    public void setLogistic(LogisticInformation logistic) {
        this.logistic = logistic;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setRefundDetail(String refundDetail) {
        this.refundDetail = refundDetail;
    }

    public void setRefundDetailRed(String refundDetailRed) {
        this.refundDetailRed = refundDetailRed;
    }

    public void setRefundExplain(String refundExplain) {
        this.refundExplain = refundExplain;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public void setRefundShoppingCartItem(ShoppingCartItem refundShoppingCartItem) {
        this.refundShoppingCartItem = refundShoppingCartItem;
    }

    public void setRefundSource(RefundSource refundSource) {
        this.refundSource = refundSource;
    }

    /**
     * The constants are declared in the order 200 then 100, so ordinal() gives 0 and 1 rather than
     * the codes; use toString to get the code. valueOf needs the constant name, so valueOf("200")
     * throws IllegalArgumentException.
     */
    public enum RefundSource {
        /**
         * 拒绝验货
         */
        REFUSE_CHECK_REPORT(200),
        /**
         * 普通退款(8天无理由)
         */
        NORMAL_REFUND(100);

        private final int value;

        RefundSource(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // REFUSE_CHECK_REPORT prints as "200" and NORMAL_REFUND as "100", so any code that
            // turns these constants into text gets the code rather than the name.
            return Integer.toString(this.value);
        }
    }

    /**
     * The codes 0 and 1 happen to equal the ordinals here, but toString still reads the value
     * field, so reordering the constants would not change what they print.
     */
    public enum RefundType {
        /**
         * 退货退款
         */
        REFUND_WITH_GOODS(0),
        /**
         * 退款(包括没有检查服务和有检查服务)
         */
        REFUND_ONLY(1);
        private final int value;

        RefundType(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Integer.toString(this.value);
        }
    }
}
