/*
 * Bundles three values into public fields set once by the constructor, so one posted object gives
 * subscribers the base options as ProductAttr, the quality options as CheckServiceAttribute and
 * the no-problem flag together.
 */
package com.bravero.ymctoc.ui.event;

import com.bravero.ymctoc.net.model.CheckServiceAttribute;
import com.bravero.ymctoc.net.model.ProductAttr;

import java.util.ArrayList;

/**
 * Posted when the seller turns the check service on, with the chosen base options, the quality
 * options and whether "no problem" was picked.
 */
public class SupportCheckServiceEvent {

    public ArrayList<ProductAttr> mProductAttrList;
    public ArrayList<CheckServiceAttribute> mCheckServiceAttrList;
    public boolean mIsNoProblem;

    /**
     * Both lists are kept by reference, so later changes the poster makes to them show in the
     * event.
     */
    public SupportCheckServiceEvent(ArrayList<ProductAttr> productAttrList,
                                    ArrayList<CheckServiceAttribute> checkServiceAttrList, boolean isNoProblem) {
        this.mProductAttrList = productAttrList;
        this.mCheckServiceAttrList = checkServiceAttrList;
        this.mIsNoProblem = isNoProblem;
    }
}
