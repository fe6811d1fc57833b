/*
 * Adds a list of Category objects to the envelope.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Category;

import java.util.ArrayList;

public class CategoryResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<Category> categoryList;

    public ArrayList<Category> getCategoryList() {
        return categoryList;
    }
}
