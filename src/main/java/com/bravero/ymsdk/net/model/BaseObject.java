/*
 * A serializable base whose public id field is both read directly and set by Gson while parsing.
 */
package com.bravero.ymsdk.net.model;

import java.io.Serializable;

/**
 * The base of the models that the server sends: each has a string id.
 */
public class BaseObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
