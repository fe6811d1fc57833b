/*
 * Adds a list of City objects to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.City;

import java.util.ArrayList;

public class CityResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<City> cityList;

    public ArrayList<City> getCityList() {
        return cityList;
    }
}
