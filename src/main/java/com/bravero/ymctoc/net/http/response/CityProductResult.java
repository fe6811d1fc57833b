/*
 * Response bean for a city product list: the product pages, recommended tags and keywords, brand
 * labels, filter options, base attributes, ad positions, and the no-data flags and messages shown
 * when nothing matches. Every member is a field with a plain getter and setter. Nothing is derived
 * or checked, so collections stay null when they are never set.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.CityProduct;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductAttr;

import java.util.ArrayList;

/**
 * 城市精选item的model
 */
public class CityProductResult extends ListResponse {

    /**
     * Fixed serialization version; changing it breaks reading instances serialized with the old
     * value.
     */
    private static final long serialVersionUID = -7565914993013876710L;

    /**
     * 商品列表
     */
    private ArrayList<CityProduct> products;

    /**
     * 推荐的标签/关键字
     */
    private ArrayList<String> tags;

    /**
     * 所有筛选的牌子和类型
     */
    private FilterOptionsResult filterOptions;

    /**
     * 推荐关键字
     */
    private ArrayList<String> recommandKeyword;

    /**
     * 品牌
     */
    private ArrayList<Label> labels;

    /**
     * 时间
     */
    private long time;

    /**
     * 基础值
     */

    private ArrayList<ProductAttr> baseOptions;

    /**
     * 全部距离内没有数据
     */
    private boolean bAllDistanceNodata;
    /**
     * Starts as an empty string, so getAllDistanceNodataDes returns "" rather than null until a
     * setter assigns another value, null included.
     */
    private String allDistanceNodataDes = "";
    /**
     * Defaults to false, like bAllDistanceNodata, until set.
     */
    private boolean bIsNoData;
    /**
     * Same empty-string default as allDistanceNodataDes.
     */
    private String cityResultNoDataDes = "";

    private ArrayList<AdPosition> adPositions;

    /**
     * Holds Product items, while products holds CityProduct items; the two lists are set and read
     * independently.
     */
    private ArrayList<Product> productList;
    /**
     * Single ad slot kept deprecated beside the adPositions list; the two are stored separately
     * and neither setter touches the other.
     */
    @Deprecated
    private AdPosition adPosition;

    public AdPosition getAdPosition() {
        return adPosition;
    }

    public ArrayList<AdPosition> getAdPositions() {
        return adPositions;
    }

    public String getAllDistanceNodataDes() {
        return allDistanceNodataDes;
    }

    public ArrayList<ProductAttr> getBaseOptions() {
        return baseOptions;
    }

    public String getCityResultNoDataDes() {
        return cityResultNoDataDes;
    }

    public FilterOptionsResult getFilterOptions() {
        return filterOptions;
    }

    public ArrayList<Label> getLabels() {
        return labels;
    }

    public ArrayList<Product> getProductList() {
        return productList;
    }

    public ArrayList<CityProduct> getProducts() {
        return products;
    }

    public ArrayList<String> getRecommandKeyword() {
        return recommandKeyword;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Raw long as received; no unit or conversion is applied here.
     */
    public long getTime() {
        return time;
    }

    /**
     * Accessor names keep the b prefix of the field, giving isbAllDistanceNodata and
     * setbAllDistanceNodata.
     */
    public boolean isbAllDistanceNodata() {
        return bAllDistanceNodata;
    }

    public boolean isbIsNoData() {
        return bIsNoData;
    }

    public void setAdPosition(AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    public void setAdPositions(ArrayList<AdPosition> adPositions) {
        this.adPositions = adPositions;
    }

    public void setAllDistanceNodataDes(String allDistanceNodataDes) {
        this.allDistanceNodataDes = allDistanceNodataDes;
    }

    public void setBaseOptions(ArrayList<ProductAttr> baseOptions) {
        this.baseOptions = baseOptions;
    }

    public void setCityResultNoDataDes(String cityResultNoDataDes) {
        this.cityResultNoDataDes = cityResultNoDataDes;
    }

    public void setFilterOptions(FilterOptionsResult filterOptions) {
        this.filterOptions = filterOptions;
    }

    public void setLabels(ArrayList<Label> labels) {
        this.labels = labels;
    }

    public void setProductList(ArrayList<Product> productList) {
        this.productList = productList;
    }

    public void setProducts(ArrayList<CityProduct> products) {
        this.products = products;
    }

    public void setRecommandKeyword(ArrayList<String> recommandKeyword) {
        this.recommandKeyword = recommandKeyword;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setbAllDistanceNodata(boolean bAllDistanceNodata) {
        this.bAllDistanceNodata = bAllDistanceNodata;
    }

    public void setbIsNoData(boolean bIsNoData) {
        this.bIsNoData = bIsNoData;
    }
}
