/*
 * Extends City and adds only cityLetter with its getter and setter, so a heading row can sit in
 * the same list as City entries.
 */
package com.bravero.ymctoc.net.model;

/**
 * The letter heading a group of cities in the city list.
 */
public class ListCityLetter extends City {
    private static final long serialVersionUID = 1L;

    public String cityLetter;

    public String getCityLetter() {
        return cityLetter;
    }

    public void setCityLetter(String cityLetter) {
        this.cityLetter = cityLetter;
    }
}
