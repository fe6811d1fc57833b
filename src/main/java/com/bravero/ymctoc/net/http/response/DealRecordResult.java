/*
 * Response bean holding a money total, a type code and a list of deal records.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.DealRecord;

import java.util.ArrayList;

public class DealRecordResult extends BaseResponse {

	private static final long serialVersionUID = 3502058574440655012L;
	public double money;
	public ArrayList<DealRecord> sumDeals;
	public int type;
	/**
	 * Boxes the primitive money field, so it never returns null; setMoney unboxes, and passing
	 * null throws NullPointerException.
	 */
	public Double getMoney() {
		return money;
	}
	public ArrayList<DealRecord> getSumDeals() {
		return sumDeals;
	}
	public int getType() {
		return type;
	}
	public void setMoney(Double money) {
		this.money = money;
	}
	public void setSumDeals(ArrayList<DealRecord> sumDeals) {
		this.sumDeals = sumDeals;
	}
	public void setType(int type) {
		this.type = type;
	}
}
