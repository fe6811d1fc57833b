/*
 * Groups a list of CouponItem entries with an integer row number, both private and reached only
 * through plain accessors.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class CouponTemplate extends BaseObject {
    private int rowNumber;
    /**
     * The getter returns this same list, not a copy.
     */
    private ArrayList<CouponItem> coupons;

    public ArrayList<CouponItem> getCoupons() {
        return coupons;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public void setCoupons(ArrayList<CouponItem> coupons) {
        this.coupons = coupons;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }
}
