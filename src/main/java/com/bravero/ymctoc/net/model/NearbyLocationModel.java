/*
 * Mutable pair of latitude and longitude doubles with getters and setters and no range checks, so
 * values are kept exactly as given. Both start at 0.0 until set.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class NearbyLocationModel extends BaseObject {
    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;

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
}
