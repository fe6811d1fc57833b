/*
 * Pairs a display name with a floor id, both strings stored and returned unchanged through plain
 * getters and setters; either may be null.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class ActivityNavigation extends BaseObject {

    private String floorId;

    private String name;

    public String getFloorId() {
        return floorId;
    }

    public String getName() {
        return name;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
