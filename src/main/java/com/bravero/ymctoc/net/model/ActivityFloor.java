/*
 * Holds one floor of an activity page: a title with a visibility flag and a title image, a target
 * URI, and four lists of coupon, image, navigation and product templates. Every member is a plain
 * getter or setter over a private field. Each list is stored and returned as the same ArrayList
 * reference the caller passed in, and any list that was never set stays null.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class ActivityFloor extends BaseObject {

    private ArrayList<CouponTemplate> couponTemplates;

    private ArrayList<FloorTemplate> imageTemplates;

    private ArrayList<ActivityNavigation> navigationTemplates;
    private ArrayList<BaseProduct> productTemplates;

    private String targetUri;
    private String title;

    private BaseImage titleUrl;

    /**
     * Defaults to false until setTitleVisible is called, so isTitleVisible reports false for a
     * flag that was never set.
     */
    private boolean titleVisible;

    /**
     * Returns the stored list itself, so changes made through it alter this floor's contents; it
     * returns null if the list was never set.
     */
    public ArrayList<CouponTemplate> getCouponTemplates() {
        return couponTemplates;
    }

    public ArrayList<FloorTemplate> getImageTemplates() {
        return imageTemplates;
    }

    public ArrayList<ActivityNavigation> getNavigationTemplates() {
        return navigationTemplates;
    }

    public ArrayList<BaseProduct> getProductTemplates() {
        return productTemplates;
    }

    public String getTargetUri() {
        return targetUri;
    }

    public String getTitle() {
        return title;
    }

    public BaseImage getTitleUrl() {
        return titleUrl;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public void setCouponTemplates(ArrayList<CouponTemplate> couponTemplates) {
        this.couponTemplates = couponTemplates;
    }

    public void setImageTemplates(ArrayList<FloorTemplate> imageTemplates) {
        this.imageTemplates = imageTemplates;
    }

    public void setNavigationTemplates(ArrayList<ActivityNavigation> navigationTemplates) {
        this.navigationTemplates = navigationTemplates;
    }

    public void setProductTemplates(ArrayList<BaseProduct> productTemplates) {
        this.productTemplates = productTemplates;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(BaseImage titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }
}
