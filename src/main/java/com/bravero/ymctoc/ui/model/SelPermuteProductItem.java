package com.bravero.ymctoc.ui.model;

import com.bravero.ymctoc.net.model.BaseProduct;

import java.io.Serializable;

public class SelPermuteProductItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public BaseProduct product;
    public boolean isSelected;
}
