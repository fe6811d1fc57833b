/*
 * Response bean for the home screen: logo strings, banners, floors, a discount activity and
 * labels, on top of ListResponse. Fields are stored and returned as given, with no copying or
 * checks.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.DiscountActivity;
import com.bravero.ymctoc.net.model.HomeFloor;
import com.bravero.ymctoc.net.model.Label;

import java.util.ArrayList;

public class HomeFloorResult extends ListResponse {
	
	private ArrayList<String> homeLogo;

	/**
	 * bannerList, discountActivity and labelList are public, while homeLogo and floorList are
	 * reached only through accessors.
	 */
	public ArrayList<Banner> bannerList;
		
	private ArrayList<HomeFloor> floorList;

	public DiscountActivity discountActivity;
	
	public ArrayList<Label> labelList;

	public ArrayList<String> getHomeLogo() {
		return homeLogo;
	}
	
	public ArrayList<Banner> getBannerList() {
		return bannerList;
	}

	public ArrayList<HomeFloor> getFloorList() {
		return floorList;
	}
	
	public ArrayList<Label> getLabelList() {
        return labelList;
    }

    public DiscountActivity getDiscountActivity() { return discountActivity; }

	/**
	 * Parameter is named logoList but sets homeLogo, the field read by getHomeLogo.
	 */
	public void setHomeLogo(ArrayList<String> logoList) {
		this.homeLogo = logoList;
	}	
	
	public void setBannerList(ArrayList<Banner> bannerList) {
		this.bannerList = bannerList;
	}	

	public void setFloorList(ArrayList<HomeFloor> floorList) {
		this.floorList = floorList;
	}
	
	public void setLabelList(ArrayList<Label> labelList) {
	    this.labelList = labelList;
	}

    public void setDiscountActivity(DiscountActivity discountActivity) { this.discountActivity = discountActivity; }
}
