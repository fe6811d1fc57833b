/*
 * Adds no fields, so it carries only what BaseResponse itself holds.
 */
package com.bravero.ymctoc.net.http.response;

public class PolicyResult extends BaseResponse {
    private static final long serialVersionUID = 1L;
}
