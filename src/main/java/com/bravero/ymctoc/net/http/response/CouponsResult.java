/*
 * Adds a list of coupons and three totals: available, used and unavailable. The totals arrive
 * apart from the list, so they need not match its size.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Coupon;

import java.util.ArrayList;

public class CouponsResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<Coupon> coupons;
    public int availableTotal;
    public int usedTotal;
    public int unavailableTotal;

    public int getAvailableTotal() {
        return availableTotal;
    }

    public int getUsedTotal() {
        return usedTotal;
    }

    public int getUnavailableTotal() {
        return unavailableTotal;
    }
}
