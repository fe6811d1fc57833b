/*
 * getGoodsList returns goodsList only. An answer that fills productList or listProd must be read
 * from that field, and callers pick the field that matches the command they sent.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseProduct;

import java.util.ArrayList;

/**
 * One page of products. The list commands fill goodsList, productList or listProd; hasNextPage and
 * pageCursor drive the paging of the label search.
 */
public class GoodsResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<BaseProduct> goodsList;
    public ArrayList<BaseProduct> productList;
    public ArrayList<BaseProduct> listProd;
    public boolean hasNextPage;
    public long pageCursor;

    public ArrayList<BaseProduct> getGoodsList() {
        return goodsList;
    }

    public boolean hasNext() {
        return hasNextPage;
    }
}
