/*
 * A plain holder whose public mName is set once by the constructor and read by subscribers.
 */
package com.bravero.ymctoc.ui.event;

/**
 * Posted when the seller picks the "no problem" entry of the phone description; carries its
 * name.
 */
public class NoProblemEvent {

    public String mName;

    public NoProblemEvent(String name) {
        this.mName = name;
    }
}
