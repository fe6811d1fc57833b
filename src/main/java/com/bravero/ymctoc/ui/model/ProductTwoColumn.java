package com.bravero.ymctoc.ui.model;

import com.bravero.ymctoc.net.model.BaseProduct;

import java.io.Serializable;

/**
 * Two products shown side by side in a list row; products[1] is null when the row has one.
 */
public class ProductTwoColumn implements Serializable {
    private static final long serialVersionUID = 1L;

    public BaseProduct[] products = new BaseProduct[2];
}
