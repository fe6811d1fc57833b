/*
 * Pairs a message content string with a seller ID string. Both fields are public and also have
 * plain accessors, and both read as null until set.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class SellerMessage extends BaseObject {
    private static final long serialVersionUID = 1041758231849477383L;
    public String content;
    public String sellerID;

    public String getContent() {
        return content;
    }

    public String getSellerID() {
        return sellerID;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSellerID(String sellerID) {
        this.sellerID = sellerID;
    }

}
