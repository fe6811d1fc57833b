/*
 * A node of the area tree: each area holds its children in subAreaList, and level tells its depth.
 * The pickers read name, displayName and the parent fields while walking the tree.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

/**
 * An area: a province, city or district (level 1, 2, 3) with its sub-areas. displayName is the
 * name shown in the pickers ("全X" for the whole of X).
 */
public class YMCtoCArea extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String name;
    public String displayName;
    /**
     * The parent is named by id and name, not by a reference to the parent object.
     */
    public String parentId;
    public String parentName;
    public int level;
    /**
     * The coordinates are doubles and stay 0 when the JSON gives none.
     */
    public double latitude;
    public double longitude;
    /**
     * getSubAreaList returns this list as is, so a caller that changes it changes this area.
     */
    public ArrayList<YMCtoCArea> subAreaList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public ArrayList<YMCtoCArea> getSubAreaList() {
        return subAreaList;
    }
}
