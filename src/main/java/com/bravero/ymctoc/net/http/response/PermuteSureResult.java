/*
 * Returns a single permuteId string in a public field, with no logic.
 */
package com.bravero.ymctoc.net.http.response;

public class PermuteSureResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String permuteId;
}
