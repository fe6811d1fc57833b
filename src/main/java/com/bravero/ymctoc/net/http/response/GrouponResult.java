/*
 * Extends GoodsResult with one group-buy and a list of other group-buys.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Groupon;
import com.bravero.ymctoc.net.model.OtherGroupon;

import java.util.ArrayList;

public class GrouponResult extends GoodsResult {

	/**
	 * Same value as in GrouponsResult; since the classes differ, the shared number does not clash
	 * in serialization.
	 */
	private static final long serialVersionUID = -669496052770897705L;
	
	private Groupon groupon;
	private ArrayList<OtherGroupon> otherGroupons;

	public Groupon getGroupon() {
		return groupon;
	}

	public ArrayList<OtherGroupon> getOtherGroupons() {
		return otherGroupons;
	}

	public void setGroupon(Groupon groupon) {
		this.groupon = groupon;
	}

	public void setOtherGroupons(ArrayList<OtherGroupon> otherGroupons) {
		this.otherGroupons = otherGroupons;
	}


}
