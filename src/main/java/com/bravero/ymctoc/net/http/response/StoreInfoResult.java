/*
 * Response bean for a store page: the store's user, notice, icon image and rate, each a public
 * field with a plain getter and setter.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.StoreNotice;
import com.bravero.ymctoc.net.model.StoreRate;
import com.bravero.ymctoc.net.model.User;

public class StoreInfoResult extends BaseResponse {
	private static final long serialVersionUID = -1726426287090525209L;
	
	/**
	 * All four fields are public, so they can be assigned directly without the setters.
	 */
	public User user;
	public StoreNotice storeNotice;
	public BaseImage storeIcon;
	public StoreRate storeRate;
	public User getUser() {
		return user;
	}
	public StoreNotice getStoreNotice() {
		return storeNotice;
	}
	public BaseImage getStoreIcon() {
		return storeIcon;
	}
	public StoreRate getStoreRate() {
		return storeRate;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public void setStoreNotice(StoreNotice storeNotice) {
		this.storeNotice = storeNotice;
	}
	public void setStoreIcon(BaseImage storeIcon) {
		this.storeIcon = storeIcon;
	}
	public void setStoreRate(StoreRate storeRate) {
		this.storeRate = storeRate;
	}

}
