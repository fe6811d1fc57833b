/*
 * Carries a list of Tag objects in a public field, with no logic.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Tag;

import java.util.ArrayList;

public class TagsResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<Tag> tags;
}
