/*
 * Adds a list of LinkedArea to the envelope; LinkedAreaCallback uses this type for its requests.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.LinkedArea;

import java.util.ArrayList;

public class LinkedAreaResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<LinkedArea> areaList;

    public ArrayList<LinkedArea> getAreaList() {
        return areaList;
    }
}
