/*
 * An empty data type with no fields of its own beyond BaseObject.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class StoreRate extends BaseObject {
    private static final long serialVersionUID = 1L;
}
