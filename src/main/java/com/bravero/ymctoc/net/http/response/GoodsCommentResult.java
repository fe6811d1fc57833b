/*
 * commentCount arrives apart from the comments list, so it is not the size of the list.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.YMComment;

import java.util.ArrayList;

/**
 * One page of a product's comments, and how many it has in all.
 */
public class GoodsCommentResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public int commentCount;
    public ArrayList<YMComment> comments;
}
