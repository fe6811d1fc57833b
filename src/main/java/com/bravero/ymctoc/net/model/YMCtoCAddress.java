/*
 * Holds one delivery address, with its area parts as YMCtoCArea objects, and builds the display
 * strings from them. getIntactAddress reuses getProvinceCityDistrict, so both show the same area
 * text.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * A delivery address. displaySectedFlag marks the address chosen in the list; csAddressFlag marks
 * the address of the check service.
 */
public class YMCtoCAddress extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String name;
    public String phoneNumber;
    public YMCtoCArea province;
    public YMCtoCArea city;
    public YMCtoCArea district;
    public String address;
    public String postcode;
    public boolean isDefault;
    public boolean csAddressFlag;
    public boolean displaySectedFlag;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public boolean isCsAddressFlag() {
        return csAddressFlag;
    }

    /**
     * The names of province, city and district joined without separator, skipping missing ones.
     */
    public String getProvinceCityDistrict() {
        // A part is skipped when the area or its name is null, so missing parts leave no gap:
        // province A, no city and district C give AC, and with every part missing the result is an
        // empty string.
        StringBuilder sb = new StringBuilder();
        if (province != null && province.getName() != null) {
            sb.append(province.getName());
        }
        if (city != null && city.getName() != null) {
            sb.append(city.getName());
        }
        if (district != null && district.getName() != null) {
            sb.append(district.getName());
        }
        return sb.toString();
    }

    /**
     * Province, city and district followed by the street address.
     */
    public String getIntactAddress() {
        // A null street adds nothing, rather than the text null.
        return getProvinceCityDistrict() + (address != null ? address : "");
    }
}
