/*
 * Wraps a list of ProductPicToken entries; the list is stored and returned by reference and is
 * null until it is set.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class ProductPicTokens extends BaseObject {
    private static final long serialVersionUID = -7626298652876399008L;
    public ArrayList<ProductPicToken> tokens;

    public ArrayList<ProductPicToken> getTokens() {
        return tokens;
    }

    public void setTokens(ArrayList<ProductPicToken> tokens) {
        this.tokens = tokens;
    }

}
