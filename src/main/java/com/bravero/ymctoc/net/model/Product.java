/*
 * Describes one product in full, adding to BaseProduct its options, specs, images, inspection and
 * installment data, location, ratings, stock and flags. It is a plain data holder in which every
 * field has a getter and setter. Many fields are also public, so any caller can write them
 * directly without going through the setters. No method validates, copies or derives anything.
 * Lists are stored and returned by reference, so changes a caller makes to a returned list are
 * seen by every later reader of this object.
 */
package com.bravero.ymctoc.net.model;

import java.util.ArrayList;

public class Product extends BaseProduct {
    /**
     * Fixed at 1; this is the version number Java serialization checks when reading back a stored
     * instance of this class.
     */
    private static final long serialVersionUID = 1L;

    /** 产品主属性,颜色,尺码,花纹 **/
    public ArrayList<ProductAttr> baseOptions;

    /** 产品规格 **/
    private ArrayList<Attribute> attributes;
    // 描述信息
    public String desc;
    // 产品分类
    public Category category;
    // 产品属性
    private ArrayList<Spec> skuInfo;
    /**
     * images holds the product pictures and descImages holds the pictures for the description; the
     * two lists are set and read independently of each other.
     */
    public ArrayList<BaseImage> images;
    private ArrayList<BaseImage> descImages;
    public BaseImage saftTranPromptImage;
    public ArrayList<CheckServiceAttribute> qualityOptions;
    /**
     * Installment data is private, with only a getter and setter, and stays null unless
     * setInstallmentInfo is called.
     */
    private PayInstallmentInfo installmentInfo;
    public String fitPeopleTypeId;
    public String fitPeopleTypeStr;
    public Evaluate evaluate;
    /**
     * evaluateCount, rateCount and productStockCount are plain ints that default to 0 when never
     * set, so a real 0 cannot be told apart from a missing value.
     */
    public int evaluateCount;
    public int rateCount;
    public int productStockCount;
    /**
     * The field and its getter share the name isSupportBargain, while the setter drops the prefix
     * and is named setSupportBargain.
     */
    public boolean isSupportBargain;
    /**
     * The three area levels are stored separately, and nothing here keeps province, city and
     * district consistent with each other.
     */
    public YMCtoCArea province;
    public YMCtoCArea city;
    public YMCtoCArea district;
    public String recencyStr;
    private String distanceTag;
    private String freight;
    private CheckerInfo checkerInfo;
    private BaseImage rightsImage;
    /**
     * Defaults to false and is read through isAdProduct.
     */
    private boolean adProduct;

    public ArrayList<Attribute> getAttributes() {
        return attributes;
    }

    public ArrayList<ProductAttr> getBaseOptions() {
        return baseOptions;
    }

    public Category getCategory() {
        return category;
    }

    public CheckerInfo getCheckerInfo() {
        return checkerInfo;
    }

    public YMCtoCArea getCity() {
        return city;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<BaseImage> getDescImages() {
        return descImages;
    }

    public String getDistanceTag() {
        return distanceTag;
    }

    public YMCtoCArea getDistrict() {
        return district;
    }

    public Evaluate getEvaluate() {
        return evaluate;
    }

    public int getEvaluateCount() {
        return evaluateCount;
    }

    public String getFitPeopleTypeId() {
        return fitPeopleTypeId;
    }

    public String getFitPeopleTypeStr() {
        return fitPeopleTypeStr;
    }

    public String getFreight() {
        return this.freight;
    }

    public ArrayList<BaseImage> getImages() {
        return images;
    }

    public PayInstallmentInfo getInstallmentInfo() {
        return installmentInfo;
    }

    public int getProductStockCount() {
        return productStockCount;
    }

    public YMCtoCArea getProvince() {
        return province;
    }

    public ArrayList<CheckServiceAttribute> getQualityOptions() {
        return qualityOptions;
    }

    /**
     * The int field is widened to float on return, so a stored count of 12 comes back as 12.0f;
     * the setter below still takes an int.
     */
    public float getRateCount() {
        return rateCount;
    }

    public String getRecencyStr() {
        return recencyStr;
    }

    public BaseImage getRightsImage() {
        return rightsImage;
    }

    public BaseImage getSaftTranPromptImage() {
        return saftTranPromptImage;
    }

    public ArrayList<Spec> getSkuInfo() {
        return skuInfo;
    }

    public boolean isAdProduct() {
        return adProduct;
    }

    public boolean isSupportBargain() {
        return isSupportBargain;
    }

    public void setAdProduct(boolean adProduct) {
        this.adProduct = adProduct;
    }

    public void setAttributes(ArrayList<Attribute> attributes) {
        this.attributes = attributes;
    }

    public void setBaseOptions(ArrayList<ProductAttr> baseOptions) {
        this.baseOptions = baseOptions;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCheckerInfo(CheckerInfo checkerInfo) {
        this.checkerInfo = checkerInfo;
    }

    public void setCity(YMCtoCArea city) {
        this.city = city;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDescImages(ArrayList<BaseImage> descImages) {
        this.descImages = descImages;
    }

    public void setDistanceTag(String distanceTag) {
        this.distanceTag = distanceTag;
    }

    public void setDistrict(YMCtoCArea district) {
        this.district = district;
    }

    public void setEvaluate(Evaluate evaluate) {
        this.evaluate = evaluate;
    }

    public void setEvaluateCount(int evaluateCount) {
        this.evaluateCount = evaluateCount;
    }

    public void setFitPeopleTypeId(String fitPeopleTypeId) {
        this.fitPeopleTypeId = fitPeopleTypeId;
    }

    public void setFitPeopleTypeStr(String fitPeopleTypeStr) {
        this.fitPeopleTypeStr = fitPeopleTypeStr;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public void setImages(ArrayList<BaseImage> images) {
        this.images = images;
    }

    public void setInstallmentInfo(PayInstallmentInfo installmentInfo) {
        this.installmentInfo = installmentInfo;
    }

    public void setProductStockCount(int productStockCount) {
        this.productStockCount = productStockCount;
    }

    public void setProvince(YMCtoCArea province) {
        this.province = province;
    }

    public void setQualityOptions(ArrayList<CheckServiceAttribute> qualityOptions) {
        this.qualityOptions = qualityOptions;
    }

    public void setRateCount(int rateCount) {
        this.rateCount = rateCount;
    }

    public void setRecencyStr(String recencyStr) {
        this.recencyStr = recencyStr;
    }

    public void setRightsImage(BaseImage rightsImage) {
        this.rightsImage = rightsImage;
    }

    public void setSaftTranPromptImage(BaseImage saftTranPromptImage) {
        this.saftTranPromptImage = saftTranPromptImage;
    }

    public void setSkuInfo(ArrayList<Spec> skuInfo) {
        this.skuInfo = skuInfo;
    }

    public void setSupportBargain(boolean isSupportBargain) {
        this.isSupportBargain = isSupportBargain;
    }
}
