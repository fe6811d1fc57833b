/*
 * Adds a DiscountActivity, the String exerciseUrl and a list of ExerciseProduct to the envelope,
 * each read through its own getter. exerciseUrl is kept as a plain String and is not checked here.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.DiscountActivity;
import com.bravero.ymctoc.net.model.ExerciseProduct;

import java.util.ArrayList;

public class ExerciseProductResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public DiscountActivity discountActivity;
    public String exerciseUrl;
    public ArrayList<ExerciseProduct> productList;

    public DiscountActivity getDiscountActivity() {
        return discountActivity;
    }

    public String getExerciseUrl() {
        return exerciseUrl;
    }

    public ArrayList<ExerciseProduct> getProductList() {
        return productList;
    }
}
