/*
 * Holds the Order list with two double sums, sum and paySum; only the orders have a getter, and it
 * returns the list unchanged.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class Payment extends BaseObject {
    private static final long serialVersionUID = 1L;

    public ArrayList<Order> orders;
    public double sum;
    public double paySum;

    public ArrayList<Order> getOrders() {
        return orders;
    }
}
