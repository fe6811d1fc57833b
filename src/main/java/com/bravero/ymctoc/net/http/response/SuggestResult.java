/*
 * Carries a plain list of suggestion strings in suggestList.
 */
package com.bravero.ymctoc.net.http.response;

import java.util.ArrayList;

public class SuggestResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<String> suggestList;
}
