/*
 * Describes one sku as a list of attribute value ids with its prices and stock; setStockCount lets
 * a screen change the stock in place.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

/**
 * One sku of a product: the attribute values it is made of, its prices and its stock.
 */
public class Spec extends BaseObject {
    private static final long serialVersionUID = 1L;

    public ArrayList<String> attributeIds;
    /**
     * price is the selling price and oriPrice the price before it, both kept as doubles.
     */
    public double price;
    public double oriPrice;
    public int stockCount;

    public ArrayList<String> getAttributeIds() {
        return attributeIds;
    }

    public void setAttributeIds(ArrayList<String> attributeIds) {
        this.attributeIds = attributeIds;
    }

    public double getPrice() {
        return price;
    }

    public double getOriPrice() {
        return oriPrice;
    }

    public int getStockCount() {
        return stockCount;
    }

    public void setStockCount(int stockCount) {
        this.stockCount = stockCount;
    }
}
