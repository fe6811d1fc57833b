/*
 * Carries the quality options by reference: the constructor keeps the ArrayList it is given, so
 * subscribers see the poster's own list.
 */
package com.bravero.ymctoc.ui.event;

import com.bravero.ymctoc.net.model.CheckServiceAttribute;

import java.util.ArrayList;

/**
 * Posted with the quality options as the seller left them on the phone description screen.
 */
public class QualityOptionEvent {

    public ArrayList<CheckServiceAttribute> mCheckServiceAttrs;

    public QualityOptionEvent(ArrayList<CheckServiceAttribute> checkServiceAttrs) {
        this.mCheckServiceAttrs = checkServiceAttrs;
    }
}
