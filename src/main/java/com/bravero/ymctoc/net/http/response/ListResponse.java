/*
 * Adds no fields to BaseResponse; it only gives list answers a type of their own.
 */
package com.bravero.ymctoc.net.http.response;

/**
 * The envelope of an answer that carries one page of a list.
 */
public class ListResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
}
