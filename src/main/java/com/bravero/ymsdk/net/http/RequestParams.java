/*
 * Collects a request's form fields as strings in a LinkedHashMap. HttpManager URL-encodes them
 * into the query or POST body, and AuthUtils signs them and adds the "sign" field.
 */
package com.bravero.ymsdk.net.http;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form fields of a request, in the order they were put. A value goes out as its toString();
 * putting null removes the field.
 */
public class RequestParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /**
     * Putting an existing key keeps its first position: a=1, b=2, then a=3 gives a=3&b=2. Removing
     * and putting again moves it to the end.
     */
    public void put(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    /**
     * Goes out as Java prints doubles: 1 becomes "1.0".
     */
    public void put(String key, double value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    /**
     * Values come from toString(), so any object passes; a null object removes the key, as a null
     * string does.
     */
    public void put(String key, Object value) {
        put(key, value == null ? null : value.toString());
    }

    public String get(String key) {
        return params.get(key);
    }

    /** The fields as they stand, in their order. */
    public Map<String, String> getParams() {
        // The live map: a change through it changes this object, and HttpManager iterates it in
        // this order.
        return params;
    }
}
