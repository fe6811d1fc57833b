/*
 * Carries the group-buying block of a product: a tag image and a description text, each paired
 * with its own URL string, plus a list of OtherGroupon entries. All five fields are private, with
 * plain getters and setters that store and return values as given. The list is kept by reference,
 * and any unset field reads back as null.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class ProductDetailGroupon extends BaseObject {

    private BaseImage grouponTag;

    private String grouponTagUrl;

    private String grouponDesc;

    private String grouponDescUrl;

    private ArrayList<OtherGroupon> otherGroupons;

    public String getGrouponDesc() {
        return this.grouponDesc;
    }

    public String getGrouponDescUrl() {
        return this.grouponDescUrl;
    }

    public BaseImage getGrouponTag() {
        return this.grouponTag;
    }

    public String getGrouponTagUrl() {
        return this.grouponTagUrl;
    }

    public ArrayList<OtherGroupon> getOtherGroupons() {
        return this.otherGroupons;
    }

    public void setGrouponDesc(String grouponDesc) {
        this.grouponDesc = grouponDesc;
    }

    public void setGrouponDescUrl(String grouponDescUrl) {
        this.grouponDescUrl = grouponDescUrl;
    }

    public void setGrouponTag(BaseImage grouponTag) {
        this.grouponTag = grouponTag;
    }

    public void setGrouponTagUrl(String grouponTagUrl) {
        this.grouponTagUrl = grouponTagUrl;
    }

    public void setOtherGroupons(ArrayList<OtherGroupon> otherGroupons) {
        this.otherGroupons = otherGroupons;
    }

}
