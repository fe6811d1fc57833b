/*
 * Holds one line of a settlement detail: a base product, a commission rate and a product sum kept
 * as text, and a product amount kept as a double. The fields are public and also have plain
 * accessors, and nothing here derives one value from another.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class SettleDetailItem extends BaseObject {
    private static final long serialVersionUID = -8178398761757208150L;
    public BaseProduct baseProduct;
    public String commissionRate;
    public String prodcutSumMoney;
    public double productMoney;

    public BaseProduct getBaseProduct() {
        return baseProduct;
    }

    public String getCommissionRate() {
        return commissionRate;
    }

    public String getProdcutSumMoney() {
        return prodcutSumMoney;
    }

    public double getProductMoney() {
        return productMoney;
    }

    public void setBaseProduct(BaseProduct baseProduct) {
        this.baseProduct = baseProduct;
    }

    public void setCommissionRate(String commissionRate) {
        this.commissionRate = commissionRate;
    }

    public void setProdcutSumMoney(String prodcutSumMoney) {
        this.prodcutSumMoney = prodcutSumMoney;
    }

    public void setProductMoney(double productMoney) {
        this.productMoney = productMoney;
    }

}
