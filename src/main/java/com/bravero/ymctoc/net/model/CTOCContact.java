/*
 * phoneNumbers starts as an empty ArrayList, so numbers can be added to a new contact at once;
 * name has no default and starts null.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

/**
 * A contact of the phone book with its phone numbers.
 */
public class CTOCContact extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String name;
    public ArrayList<String> phoneNumbers = new ArrayList<String>();
}
