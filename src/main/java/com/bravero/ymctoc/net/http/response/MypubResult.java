/*
 * Adds the user's published products and four counts to the envelope. The counts are separate
 * fields, so they need not match the list's size. The getter for the publish count is spelled
 * getpublishCount.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.BaseProduct;

import java.util.ArrayList;

public class MypubResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<BaseProduct> mypubList;
    public int publishCount;
    public int sellingCount;
    public int veryfyCount;
    public int finishedCount;

    public ArrayList<BaseProduct> getMypubList() {
        return mypubList;
    }

    public int getpublishCount() {
        return publishCount;
    }

    public int getSellingCount() {
        return sellingCount;
    }

    public int getVeryfyCount() {
        return veryfyCount;
    }

    public int getFinishedCount() {
        return finishedCount;
    }
}
