/*
 * Holds a list of Brand suggestions, the isShowBrandBySelf flag (a field, not a method) and the
 * message text that goes with it.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Brand;

import java.util.ArrayList;

public class SuggestBrandResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<Brand> brandList;
    public boolean isShowBrandBySelf;
    public String showBrandBySelfMsg;
}
