/*
 * Holds a single content string in a public field and nothing else.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class BuyerMessage extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String content;
}
