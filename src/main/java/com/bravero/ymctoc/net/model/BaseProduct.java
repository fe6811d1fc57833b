/*
 * Models a product listing with its name, title, images, prices, seller, location coordinates,
 * stock and counters, discount and topic info, spec id and text, and a set of capability flags. It
 * also defines the ProductState enum for the listing state. Almost every member is a plain getter
 * or setter; only the two formatted-price getters compute anything, by passing the raw double to
 * PriceUtils.formatPrice. Field visibility is mixed: public fields can be written directly, while
 * private and protected ones must go through their setters, and both routes reach the same
 * storage.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;
import com.bravero.ymsdk.net.utils.PriceUtils;

public class BaseProduct extends BaseObject {
    private static final long serialVersionUID = 8245321535448504590L;

    public String url;

    public String name;

    public BaseImage mainImage;

    public String location;

    /**
     * Kept private and exposed raw through getPrice or as text through getFormatPrice; setPrice
     * stores the value exactly as given.
     */
    private double price;

    /**
     * The original price, handled like price: getOriPrice returns it raw and getFormatOriPrice
     * passes it to PriceUtils.formatPrice; it is 0.0 until set.
     */
    private double oriPrice;

    public BaseUser seller;

    public String status;

    /**
     * Protected, so subclasses can read it directly as well as through getOutProductTime; it is
     * kept as a raw string with no parsing.
     */
    protected String outProductTime; // 下架时间

    public ProductState productState; // 商品状态

    public Brand brand;

    public int browNum; // 浏览数

    public String updateTime;

    protected boolean fav; // 是否收藏

    protected int favNum; // 收藏数

    /**
     * Latitude and longitude both default to 0.0 and are stored without range checks.
     */
    public double latitude;

    public double longitude;

    public int stockCount; // 库存

    protected String productIntroduction;

    protected boolean canRefund; // 是否可以申请退款

    public int commentNum; // 评论数

    public boolean supportCheckService; // 是否支持验货服务

    /**
     * Unlike most flags, this field keeps the is prefix, so its accessors are isCanPermute and
     * setCanPermute, and setCanPermute writes this field.
     */
    public boolean isCanPermute; // 是否支持置换

    private String specId; // 规格Id
    private String specStr; // 规格描述

    public String title; // 标题

    public boolean isRefresh; // 是否刷新过

    /**
     * Defaults to "hotPage" rather than null, so getUsePage returns that string until setUsePage
     * overwrites it.
     */
    public String usePage = "hotPage"; // 使用这个baseProduct的page
    // 打折信息
    private ProductDiscountInfo productDiscountInfo;
    public String discountType;
    public String topicStatus; // 是否加入话题
    public String tracking; // 跟踪
    /**
     * The declaration spans two lines, with its comment on the second; the field is private and
     * reached only through isSupportSevenDaysNoReason and setSupportSevenDaysNoReason.
     */
    private boolean
            supportSevenDaysNoReason;//支持7天无理由
    private boolean editable; // 是否支持编辑

    public String tracing; // 跟踪

    /**
     * Private and null until setPoi is called; getPoi returns the stored reference.
     */
    private BasePoi poi;

    /**
     * Sets nothing beyond the field initializers, so usePage is "hotPage" and every other
     * reference field is null.
     */
    public BaseProduct() {
    }

    public Brand getBrand() {
        return brand;
    }

    public int getBrowNum() {
        return browNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getDiscountType() {
        return discountType;
    }

    public int getFavNum() {
        return favNum;
    }

    /**
     * Formats the original price with PriceUtils.formatPrice and returns the string unchanged; no
     * null check is needed because oriPrice is a primitive double.
     */
    public String getFormatOriPrice() {
        String s = PriceUtils.formatPrice(oriPrice);

        return s;
    }

    /**
     * Follows the same path as getFormatOriPrice but for the current price, so both strings come
     * from one formatter.
     */
    public String getFormatPrice() {
        String s = PriceUtils.formatPrice(price);
        return s;
    }


    public double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public BaseImage getMainImage() {
        return mainImage;
    }

    public String getName() {
        return name;
    }

    public double getOriPrice() {
        return oriPrice;
    }

    public String getOutProductTime() {
        return outProductTime;
    }

    public BasePoi getPoi() {
        return poi;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Returns the discount info object, or null when none was set; discountType is a separate
     * public string that this class never keeps in step with it.
     */
    public ProductDiscountInfo getProductDiscountInfo() {
        return productDiscountInfo;
    }

    public String getProductIntroduction() {
        return productIntroduction;
    }

    public ProductState getProductState() {
        return productState;
    }

    public BaseUser getSeller() {
        return seller;
    }

    public String getSpecId() {
        return specId;
    }

    public String getSpecStr() {
        return specStr;
    }

    public String getStatus() {
        return status;
    }

    public int getStockCount() {
        return stockCount;
    }

    public String getTitle() {
        return title;
    }

    public String getTopicStatus() {
        return topicStatus;
    }

    public String getTracing() {
        return tracing;
    }

    public String getTracking() {
        return tracking;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public String getUsePage() {
        return usePage;
    }

    public boolean isCanPermute() {
        return isCanPermute;
    }

    public boolean isCanRefund() {
        return canRefund;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isFav() {
        return fav;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public boolean isSupportCheckService() {
        return supportCheckService;
    }

    public boolean isSupportSevenDaysNoReason() {
        return supportSevenDaysNoReason;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public void setBrowNum(int browNum) {
        this.browNum = browNum;
    }

    public void setCanPermute(boolean canPermute) {
        isCanPermute = canPermute;
    }

    public void setCanRefund(boolean canRefund) {
        this.canRefund = canRefund;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public void setFavNum(int favNum) {
        this.favNum = favNum;
    }


    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMainImage(BaseImage mainImage) {
        this.mainImage = mainImage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriPrice(double oriPrice) {
        this.oriPrice = oriPrice;
    }

    public void setOutProductTime(String outProductTime) {
        this.outProductTime = outProductTime;
    }

    public void setPoi(BasePoi poi) {
        this.poi = poi;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductDiscountInfo(ProductDiscountInfo productDiscountInfo) {
        this.productDiscountInfo = productDiscountInfo;
    }

    public void setProductIntroduction(String productIntroduction) {
        this.productIntroduction = productIntroduction;
    }

    public void setProductState(ProductState productState) {
        this.productState = productState;
    }

    /**
     * Writes isRefresh; the public field can also be set directly.
     */
    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public void setSeller(BaseUser seller) {
        this.seller = seller;
    }

    public void setSpecId(String specId) {
        this.specId = specId;
    }

    public void setSpecStr(String specStr) {
        this.specStr = specStr;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStockCount(int stockCount) {
        this.stockCount = stockCount;
    }

    public void setSupportCheckService(boolean supportCheckService) {
        this.supportCheckService = supportCheckService;
    }

    public void setSupportSevenDaysNoReason(boolean supportSevenDaysNoReason) {
        this.supportSevenDaysNoReason = supportSevenDaysNoReason;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicStatus(String topicStatus) {
        this.topicStatus = topicStatus;
    }

    public void setTracing(String tracing) {
        this.tracing = tracing;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsePage(String page) {
        this.usePage = page;
    }

    /**
     * Eight listing states; productState holds one of them or null, and nothing in this class
     * links it to the separate status string.
     */
    public enum ProductState {
        ON_SELL, OFF_THE_SHELF, SHORT_OF_STOCK, DELETE, ON_RECOMMEND, WAIT_CHECK, WAIT_MODIFY, ENROLL
    }

}
