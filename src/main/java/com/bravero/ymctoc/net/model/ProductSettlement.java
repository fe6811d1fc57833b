/*
 * Holds the settlement figures for one base product: commission, product price and settlement
 * price as doubles, and a refund number and refund price as strings. The fields are public and
 * also have plain accessors. Nothing here computes one amount from the others, so each is kept
 * only as given.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class ProductSettlement extends BaseObject {
    private static final long serialVersionUID = -665268436882515590L;
    public BaseProduct baseProduct;
    public double commission;
    public double productPrice;
    public String refundNo;
    /**
     * Unlike the other amounts this one is text, so it does not start at zero: it reads as null
     * until set, and callers must parse it before any arithmetic.
     */
    public String refundPrice;
    public double settlementPrice;

    public BaseProduct getBaseProduct() {
        return baseProduct;
    }

    public double getCommission() {
        return commission;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public String getRefundNo() {
        return refundNo;
    }

    public String getRefundPrice() {
        return refundPrice;
    }

    public double getSettlementPrice() {
        return settlementPrice;
    }

    public void setBaseProduct(BaseProduct baseProduct) {
        this.baseProduct = baseProduct;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public void setRefundNo(String refundNo) {
        this.refundNo = refundNo;
    }

    public void setRefundPrice(String refundPrice) {
        this.refundPrice = refundPrice;
    }

    public void setSettlementPrice(double settlementPrice) {
        this.settlementPrice = settlementPrice;
    }

}
