package com.bravero.ymctoc.ui.activity;

// 排序的方式：综合，价格，时间

public enum CategoryResultActivity$ORDER_TYPES {
	// 综合
	ALL(0),
	// 价格降序
	PRICE_ONLY_DESC(1),
	//价格升序
	PRICE_ONLY_ASC(2),
	// 时间
	DATE_ONLY(3);
	

	/**
	 * Sent as the sort parameter of the product request, from 0 to 3.
	 */
	int orderCode;

	CategoryResultActivity$ORDER_TYPES(int orderCode) {
		this.orderCode = orderCode;
		

	}

}
