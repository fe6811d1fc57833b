/*
 * Pairs an attribute name with its AttributeValue list, and getValueByAvId looks up a value's text
 * by id with a linear scan over that list.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

/**
 * One attribute of a product's specs (e.g. colour) with its values.
 */
public class Attribute extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String name;
    public ArrayList<AttributeValue> values;

    public String getName() {
        return name;
    }

    public ArrayList<AttributeValue> getValues() {
        return values;
    }

    /**
     * The text of the value with the given id, or "" when no value has that id.
     */
    public String getValueByAvId(String avId) {
        // A null list or a null id falls straight through to the empty-string result instead of
        // throwing.
        if (values != null && avId != null) {
            for (AttributeValue value : values) {
                // avId is the receiver of equals, so a value whose id is null is skipped rather
                // than failing; when ids repeat, the first match wins.
                if (avId.equals(value.getId())) {
                    return value.getValue();
                }
            }
        }
        return "";
    }
}
