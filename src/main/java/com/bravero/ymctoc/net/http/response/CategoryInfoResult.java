/*
 * Adds an ad position and a brand list to the envelope, each read through its own getter.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.Brand;

import java.util.ArrayList;

public class CategoryInfoResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public AdPosition adPosition;
    public ArrayList<Brand> brandList;

    public AdPosition getAdPosition() {
        return adPosition;
    }

    public ArrayList<Brand> getBrandList() {
        return brandList;
    }
}
