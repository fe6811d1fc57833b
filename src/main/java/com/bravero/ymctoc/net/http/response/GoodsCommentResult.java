package com.bravero.ymctoc.net.http.response;

public class GoodsCommentResult extends BaseResponse {
    private static final long serialVersionUID = 1L;
}
