/*
 * Adds a Banner and a product list to the envelope. Only the banner has a getter; the products are
 * read from the public field.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.BaseProduct;

import java.util.ArrayList;

public class BannerProductsResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public Banner banner;
    public ArrayList<BaseProduct> productList;

    public Banner getBanner() {
        return banner;
    }
}
