/*
 * Adds an ad position, a product list and a label list to the envelope, each read through its own
 * getter, so a screen gets its header ad, products and filter labels from one answer.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Label;

import java.util.ArrayList;

public class GrouponProductsResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public AdPosition adPosition;
    public ArrayList<BaseProduct> goodsList;
    public ArrayList<Label> labels;

    public AdPosition getAdPosition() {
        return adPosition;
    }

    public ArrayList<BaseProduct> getGoodsList() {
        return goodsList;
    }

    public ArrayList<Label> getLabels() {
        return labels;
    }
}
