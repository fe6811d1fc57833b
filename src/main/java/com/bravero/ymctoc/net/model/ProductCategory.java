/*
 * Groups a list of base products with a product count. productNum is stored apart from
 * productList, and nothing here keeps it equal to the list size, so either one can be set without
 * the other.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class ProductCategory extends BaseObject {
    private static final long serialVersionUID = -4638068031967380944L;
    public ArrayList<BaseProduct> productList;
    public int productNum;

    public ArrayList<BaseProduct> getProductList() {
        return productList;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setProductList(ArrayList<BaseProduct> productList) {
        this.productList = productList;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

}
