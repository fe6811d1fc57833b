/*
 * Event holding the picked base options; the constructor stores the given list itself, not a copy,
 * so sender and subscriber share one ArrayList.
 */
package com.bravero.ymctoc.eventbus;

import com.bravero.ymctoc.net.model.ProductAttr;

import java.util.ArrayList;

/**
 * Carries the base options picked on the check-service options page back to the check-service
 * page.
 */
public class BaseOptionEvent {
    public ArrayList<ProductAttr> mProductAttrList;

    public BaseOptionEvent(ArrayList<ProductAttr> productAttrList) {
        this.mProductAttrList = productAttrList;
    }
}
