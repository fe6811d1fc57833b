/*
 * Immutable value holder for one location fix; every field is set once in the constructor.
 */
package com.bravero.ymsdk.location;

/**
 * A location fix: GCJ-02 coordinates (as the maps use them) and, where the device could name the
 * place, its province, city, district and address text (else null).
 */
public class LocModel {

    private final double latitude;
    private final double longitude;
    private final String provice;
    private final String city;
    private final String district;
    private final String location;

    /**
     * Latitude comes before longitude, and any of the four place strings may be null.
     */
    public LocModel(double latitude, double longitude, String provice, String city, String district, String location) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.provice = provice;
        this.city = city;
        this.district = district;
        this.location = location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The province. */
    public String getProvice() {
        return provice;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** The address as text. */
    public String getLocation() {
        return location;
    }
}
