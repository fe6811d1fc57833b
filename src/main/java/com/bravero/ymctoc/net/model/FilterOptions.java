/*
 * Holds the chosen search filters: area, category, brands, city, location mode, distance, gender,
 * condition, price range and shop type, plus a paging time. The constructor sets a starting state
 * with empty brand and category lists and a maxPrice of 99999999. resetFilterData clears the
 * numeric choices and, if asked, the brands. Getters and setters hand over field values and list
 * references without copying them.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

/**
 * 搜索设置的参数项
 */
public class FilterOptions extends BaseObject {

    private static final long serialVersionUID = 1L;

    public YMCtoCArea district;

    public Category category;
    @Deprecated
    public ArrayList<Category> categorys;
    public String cityName;
    public int locationType; // 附近按照什么类型搜索 1：按照全国 2：按照城市范围 3: 按照距离

    public ArrayList<Brand> brands;
    public int genderType;

    /**
     * 成色
     */
    public int usageType;
    /**
     * These are whole-number bounds, and nothing here checks that minPrice is at most maxPrice.
     */
    public int minPrice;

    public int maxPrice;

    /**
     * This is private, so only getDistance and setDistance reach it. It is 0 after construction
     * and after a reset.
     */
    private float distance;
    @Deprecated
    private NearbyLocationModel location;
    private int shopType;
    public long happenTime; // paging time sent with the filter, 0 for the first page

    /**
     * Starts every numeric choice at 0, cityName at an empty string and maxPrice at 99999999. It
     * also creates new empty lists, so callers can add brands or categories without a null check.
     * category, district, location and happenTime keep their defaults of null or 0.
     */
    public FilterOptions() {
        this.shopType = 0;
        this.distance = 0;
        this.locationType = 0;
        this.cityName = "";
        this.usageType = 0;
        this.maxPrice = 99999999;
        this.minPrice = 0;
        this.genderType = 0;
        this.categorys = new ArrayList<Category>();
        this.brands = new ArrayList<Brand>();
    }

    public ArrayList<Brand> getBrands() {
        return brands;
    }

    public Category getCategory() {
        return category;
    }

    public ArrayList<Category> getCategorys() {
        return categorys;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * 根据什么范围搜索
     */
    public float getDistance() {
        return distance;
    }

    public YMCtoCArea getDistrict() {
        return district;
    }

    public int getGenderType() {
        return genderType;
    }

    public NearbyLocationModel getLocation() {
        return location;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public int getShopType() {
        return shopType;
    }

    public int getUsageType() {
        return usageType;
    }

    /**
     * 重置筛选数据
     *
     * @param resetBrands 是否清空品牌数据
     */
    public void resetFilterData(boolean resetBrands) {
        this.distance = 0;
        this.locationType = 0;
        this.usageType = 0;
        this.minPrice = 0;
        this.maxPrice = 0;
        this.genderType = 0;
        if (resetBrands) {
            if (this.brands != null) {
                this.brands.clear();
            }
        }
    }

    /**
     * Replaces the list reference. After passing null, getBrands returns null and
     * resetFilterData(true) has no brands to clear.
     */
    public void setBrands(ArrayList<Brand> brands) {
        this.brands = brands;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCategorys(ArrayList<Category> categorys) {
        this.categorys = categorys;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * 根据什么范围搜索
     *
     * @param distance 搜索范围
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDistrict(YMCtoCArea district) {
        this.district = district;
    }

    public void setGenderType(int genderType) {
        this.genderType = genderType;
    }

    public void setLocation(NearbyLocationModel location) {
        this.location = location;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public void setShopType(int shopType) {
        this.shopType = shopType;
    }

    public void setUsageType(int usageType) {
        this.usageType = usageType;
    }

}
