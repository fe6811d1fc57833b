/*
 * Holds one claimable coupon entry: a token, a state, and a separate image for each of the
 * received, not-received and ended states. The class stores these side by side but does not pick
 * an image from the state, so that choice is left to callers.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * Unlike most BaseObject models here, it declares no serialVersionUID of its own.
 */
public class CouponItem extends BaseObject {

    private String token;
    private BaseImage receivedImage;
    private BaseImage notReceivedImage;
    private BaseImage endImage;
    /**
     * Null until set; it is not tied to the token or to which of the images is present.
     */
    private CouponState state;

    public BaseImage getEndImage() {
        return endImage;
    }

    public BaseImage getNotReceivedImage() {
        return notReceivedImage;
    }

    public BaseImage getReceivedImage() {
        return receivedImage;
    }

    public CouponState getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public void setEndImage(BaseImage endImage) {
        this.endImage = endImage;
    }

    public void setNotReceivedImage(BaseImage notReceivedImage) {
        this.notReceivedImage = notReceivedImage;
    }

    public void setReceivedImage(BaseImage receivedImage) {
        this.receivedImage = receivedImage;
    }

    public void setState(CouponState state) {
        this.state = state;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * There are three states, matching the three image fields one to one by name.
     */
    public static enum CouponState {
        COUPON_NOT_RECEIVED, COUPON_RECEIVED, COUPON_END;
    }
}
