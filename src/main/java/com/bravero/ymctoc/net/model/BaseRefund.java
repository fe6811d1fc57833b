/*
 * Read-only view of one refund: the RefundState enum alongside the stateStr text, the sum, the
 * item count, a time, the product, the buyer and seller, and whether the refund type may still be
 * changed. Getters return fields unchanged except getFormatRefundSum, which turns the double into
 * display text.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;
import com.bravero.ymsdk.net.utils.PriceUtils;

/**
 * A refund request of one ordered item. stateStr is the state as the server words it.
 */
public class BaseRefund extends BaseObject {
    private static final long serialVersionUID = 1L;

    /**
     * Nothing here keeps state and stateStr in step; each is returned exactly as it was set.
     */
    public RefundState state;
    public String stateStr;
    public double refundSum;
    public int count;
    public long time;
    public BaseProduct refundProduct;
    public BaseUser buyer;
    public BaseUser seller;
    public boolean canModifyRefundType;

    public RefundState getState() {
        return state;
    }

    public String getStateStr() {
        return stateStr;
    }

    public double getRefundSum() {
        return refundSum;
    }

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }

    public BaseProduct getRefundProduct() {
        return refundProduct;
    }

    public BaseUser getBuyer() {
        return buyer;
    }

    public BaseUser getSeller() {
        return seller;
    }

    public boolean isCanModifyRefundType() {
        return canModifyRefundType;
    }

    /**
     * refundSum formatted by PriceUtils (2.0 gives "2").
     */
    public String getFormatRefundSum() {
        return PriceUtils.formatPrice(refundSum);
    }

    /**
     * Constants keep their spelling, WAIT_BUYER_RETRUN and WAIT_PLATFORM_RETRUN included; renaming
     * one changes its name() string and anything matched against that name.
     */
    public enum RefundState {
        UN_REQUEST_REFUND, WAIT_SELLER_DEAL, REJECT, WAIT_BUYER_RETRUN, WAIT_SELLER_TAKE,
        WAIT_PLATFORM_RETRUN, CUSTOMER_SERVICE, SUCCESS,
        /** Closed without a refund (cancelled by the buyer). */
        CLOSE
    }
}
