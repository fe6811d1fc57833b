/*
 * Adds nothing to the envelope; success is read from errorCode alone.
 */
package com.bravero.ymctoc.net.http.response;

public class ManagerFavTopicResult extends BaseResponse {
    private static final long serialVersionUID = 1L;
}
