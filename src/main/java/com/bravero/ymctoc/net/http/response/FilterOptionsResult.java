/*
 * Response bean with the filter choices offered for a product search: categories, brands, genders,
 * shop-type visibility, distance settings and price range tags. Each field is set and read as is,
 * and nothing links the deprecated gender flag to the genders list.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Brand;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.NearbyDistanceModel;

import java.util.ArrayList;

public class FilterOptionsResult extends BaseResponse{
	
	private static final long serialVersionUID = 7983299717014720272L;

private ArrayList<Category> categorys;
	
	public ArrayList<Brand> brands;
	
	/**
	 * Deprecated single flag kept with its accessors; genders carries the list form and is set
	 * separately.
	 */
	@Deprecated
	public boolean gender;
	
	public ArrayList<String> genders;
	
	/**
	 * Defaults to false when not set.
	 */
	private boolean showShopType;

	/**
	 * A single float distance stored apart from the distances option list; neither setter updates
	 * the other.
	 */
	private float distance;
	
	private ArrayList<NearbyDistanceModel> distances;

	public String priceCustomFilterTag; // text of the custom price range

	public ArrayList<String> priceFilterTag; // the preset price ranges
	
	public ArrayList<Category> getCategorys() {
		return categorys;
	}



	public void setCategorys(ArrayList<Category> categorys) {
		this.categorys = categorys;
	}



	public ArrayList<Brand> getBrands() {
		return brands;
	}



	public void setBrands(ArrayList<Brand> brands) {
		this.brands = brands;
	}

    public ArrayList<String> getGenders() {
        return genders;
    }

    public void setGenders(ArrayList<String> genders) {
        this.genders = genders;
    }

	public boolean isGender() {
		return gender;
	}

	public void setGender(boolean gender) {
		this.gender = gender;
	}

	public boolean isShowShopType() {
		return showShopType;
	}

	public void setShowShopType(boolean showShopType) {
		this.showShopType = showShopType;
	}
	public ArrayList<NearbyDistanceModel> getDistances() {
		return distances;
	}

	public void setDistances(ArrayList<NearbyDistanceModel> distances) {
		this.distances = distances;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

}
