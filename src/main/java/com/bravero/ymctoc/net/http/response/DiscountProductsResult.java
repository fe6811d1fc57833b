/*
 * List response for discount products: the discount stages, the products and whether enrollment
 * succeeded.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.DiscountStage;

import java.util.ArrayList;

/**
 * 享优惠商品列表
 */
public class DiscountProductsResult extends ListResponse {
    private static final long serialVersionUID = -149528208865281541L;

    /**
     * Public fields, so code can read them directly as well as through the getters.
     */
    public ArrayList<DiscountStage> discountStages;

    public ArrayList<BaseProduct> products;

    //是否报名成功
    public boolean enrollFlag;

    public ArrayList<DiscountStage> getDiscountStages() {
        return discountStages;
    }

    public ArrayList<BaseProduct> getProducts() {
        return products;
    }

    /**
     * Reads false when nothing sets it, since the field is a primitive boolean.
     */
    public boolean isEnrollFlag() {
        return enrollFlag;
    }

    public void setDiscountStages(ArrayList<DiscountStage> discountStages) {
        this.discountStages = discountStages;
    }

    public void setEnrollFlag(boolean enrollFlag) {
        this.enrollFlag = enrollFlag;
    }

    public void setProducts(ArrayList<BaseProduct> products) {
        this.products = products;
    }


}
