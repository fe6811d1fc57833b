/*
 * A Serializable base that gives request body classes one common type; it holds no fields.
 */
package com.bravero.ymctoc.net.http.request;

import java.io.Serializable;

/**
 * The base of the objects that the app sends as request bodies.
 */
public class BaseRequest implements Serializable {
    private static final long serialVersionUID = 1L;
}
