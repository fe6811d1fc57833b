/*
 * Holds two plain strings with no behaviour; each is null until something assigns it.
 */
package com.bravero.ymctoc.net.http.response;

/**
 * The answer of public_pic: the token the server knows the uploaded topic picture by, and its url.
 */
public class PublicPicResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String imageToken;
    public String url;
}
