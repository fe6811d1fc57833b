/*
 * Holds one city entry: its display name, a letter, a search name and a latitude/longitude pair.
 * All fields are private and are reached only through plain getters and setters.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class City extends BaseObject {
    private static final long serialVersionUID = -3120229581558603563L;

    private String displayName;
    private String letter;
    private String searchName;
    /**
     * As primitive doubles, latitude and longitude default to 0.0 when never set, so an unset pair
     * cannot be told apart from the point 0,0.
     */
    private double latitude;
    private double longitude;

    public String getDisplayName() {
        return displayName;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLetter() {
        return letter;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

}
