/*
 * Holds the parts that can make up one activity item: a title, a floor, a two-column product
 * block, a navigation block and a coupon block. Each part is a plain field with a getter and
 * setter, with no validation, and each stays null until it is set.
 */
package com.bravero.ymctoc.ui.model;

import com.bravero.ymctoc.net.model.ActivityFloor;
import com.bravero.ymctoc.net.model.CouponTemplate;
import com.bravero.ymctoc.net.model.FloorTemplate;
import com.bravero.ymsdk.net.model.BaseObject;

public class ActivityItem extends BaseObject {

    /**
     * The title part is typed as ActivityFloor, so getTitleTemplate and setTitleTemplate take that
     * type rather than a dedicated title class.
     */
    private ActivityFloor titleTemplate;
    private FloorTemplate floorTemplate;
    private ProductTwoColumn productTwoColumn;
    private NavigationTemplate navigationTemplate;
    private CouponTemplate couponTemplate;

    public CouponTemplate getCouponTemplate() {
        return couponTemplate;
    }

    public FloorTemplate getFloorTemplate() {
        return floorTemplate;
    }

    public NavigationTemplate getNavigationTemplate() {
        return navigationTemplate;
    }

    public ProductTwoColumn getProductTwoColumn() {
        return productTwoColumn;
    }

    public ActivityFloor getTitleTemplate() {
        return titleTemplate;
    }

    public void setCouponTemplate(CouponTemplate couponTemplate) {
        this.couponTemplate = couponTemplate;
    }

    public void setFloorTemplate(FloorTemplate floorTemplate) {
        this.floorTemplate = floorTemplate;
    }

    public void setNavigationTemplate(NavigationTemplate navigationTemplate) {
        this.navigationTemplate = navigationTemplate;
    }

    public void setProductTwoColumn(ProductTwoColumn productTwoColumn) {
        this.productTwoColumn = productTwoColumn;
    }

    public void setTitleTemplate(ActivityFloor titleTemplate) {
        this.titleTemplate = titleTemplate;
    }


}
