/*
 * Stores an identity verification record: user id, name, id number, document images, a date, a
 * reason text and an AuthStatus. All fields are public and are stored and returned as given.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

/**
 * 身份认证信息
 *
 */
public class IDCertInfo extends BaseObject {

    /**
     * There are four states. status stays null, not UNSUBMIT, until it is set, so readers must
     * handle null.
     */
    public static enum AuthStatus {
        UNSUBMIT, SUBMITED, UNPASSED, AUTHED
    }

    /**
     * The date is kept as a String, and no date format is parsed or checked here.
     */
    public String date;

    public String idNumber;

    public ArrayList<BaseImage> images;

    public String name;

    /**
     * This is free text that is set separately from status.
     */
    public String reason;

    public AuthStatus status;

    public String userId;

    public String getDate() {
        return date;
    }

    public String getIdNumber() {
        return idNumber;
    }

    /**
     * Returns the list reference, which is null until setImages is called.
     */
    public ArrayList<BaseImage> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    public AuthStatus getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setImages(ArrayList<BaseImage> images) {
        this.images = images;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(AuthStatus status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
