package com.bravero.ymctoc.net.http.response;

public class TopicResult extends BaseResponse {
    private static final long serialVersionUID = 1L;
}
