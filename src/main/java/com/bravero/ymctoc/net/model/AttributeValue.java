/*
 * One value of an Attribute: its text and an hdImage; Attribute.getValueByAvId matches these by
 * their inherited id.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class AttributeValue extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String value;
    public BaseImage hdImage;

    public String getValue() {
        return value;
    }

    public BaseImage getHdImage() {
        return hdImage;
    }
}
