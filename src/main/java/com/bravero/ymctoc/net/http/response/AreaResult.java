/*
 * Adds a flat list of YMCtoCArea to the envelope; AreaCallback uses this type for area requests
 * and their cache.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.YMCtoCArea;

import java.util.ArrayList;

public class AreaResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<YMCtoCArea> areaList;

    public ArrayList<YMCtoCArea> getAreaList() {
        return areaList;
    }
}
