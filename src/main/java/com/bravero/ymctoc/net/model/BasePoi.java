/*
 * A named point with latitude and longitude as doubles, read only through getters; unset
 * coordinates read 0.0, a valid position and not a marker for a missing one.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class BasePoi extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String title;
    public double latitude;
    public double longitude;

    public String getTitle() {
        return title;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
