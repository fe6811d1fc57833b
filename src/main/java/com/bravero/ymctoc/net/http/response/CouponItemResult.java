/*
 * List response that carries a single coupon item alongside the ListResponse fields.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.CouponItem;

public class CouponItemResult extends ListResponse {

	private CouponItem couponItem;
	public CouponItem getCouponItem() {
		return couponItem;
	}
	public void setCouponItem(CouponItem couponItem) {
		this.couponItem = couponItem;
	}
	
}
