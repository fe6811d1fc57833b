/*
 * Holds one product line of a cart or an order as fields filled from JSON, with plain getters and
 * setters. The cart screen changes count, the selected spec and the selection flags in place.
 * Order screens read the groupon, trade sum, coupon, state and refund fields.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * A product in the cart or in an order, with the chosen spec and count. isSelected and editing are
 * screen state; refundId, refundState and canRefund describe a refund of the item in an order.
 */
public class ShoppingCartItem extends BaseObject {
    private static final long serialVersionUID = 1L;

    public Product product;
    /**
     * The number of units of product in this line; setCount stores any value exactly as given.
     */
    public int count;
    public String selectSpecId;
    public boolean supportCheckService;
    public String grouponId;
    public Groupon.GrouponStatus grouponStatus;
    public double tradeSum;
    public double couponValue;
    /**
     * The enum has a single constant, UNREACHABLE, so this stays null whenever the JSON gives no
     * state; stateDesc carries the text shown with it.
     */
    public ShoppingCartItemState state;
    public String stateDesc;
    public boolean showContactInfo;
    public String refundId;
    public BaseRefund.RefundState refundState;
    public boolean canRefund;
    /**
     * isSelected and editing default to false unless the JSON carries them, and only the setters
     * below change them.
     */
    public boolean isSelected;
    public boolean editing;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSelectSpecId() {
        return selectSpecId;
    }

    public void setSelectSpecId(String selectSpecId) {
        this.selectSpecId = selectSpecId;
    }

    public boolean isSupportCheckService() {
        return supportCheckService;
    }

    public void setSupportCheckService(boolean supportCheckService) {
        this.supportCheckService = supportCheckService;
    }

    public String getGrouponId() {
        return grouponId;
    }

    public Groupon.GrouponStatus getGrouponStatus() {
        return grouponStatus;
    }

    public double getTradeSum() {
        return tradeSum;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public ShoppingCartItemState getState() {
        return state;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public boolean isShowContactInfo() {
        return showContactInfo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public enum ShoppingCartItemState {
        UNREACHABLE
    }
}
