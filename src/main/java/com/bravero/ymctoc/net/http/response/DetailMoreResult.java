/*
 * Adds findMoreProduct, a list of BaseProduct, to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseProduct;

import java.util.ArrayList;

public class DetailMoreResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<BaseProduct> findMoreProduct;
}
