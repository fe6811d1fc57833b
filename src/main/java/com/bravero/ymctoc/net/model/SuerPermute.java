/*
 * A pair of products shown together as one row.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * Two products side by side in the permute confirmation list.
 */
public class SuerPermute extends BaseObject {
    private static final long serialVersionUID = 1L;

    /**
     * Both slots start null until a caller fills them.
     */
    public Product[] products = new Product[2];
}
