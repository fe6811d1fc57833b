/*
 * Adds one city name to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

public class CityNameResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String cityName;

    public String getCityName() {
        return cityName;
    }
}
