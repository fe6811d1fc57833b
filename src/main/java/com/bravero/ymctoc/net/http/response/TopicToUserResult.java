package com.bravero.ymctoc.net.http.response;

public class TopicToUserResult extends BaseResponse {
    private static final long serialVersionUID = 1L;
}
