/*
 * Holds a single public list of Topic objects with no getter, null until assigned.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Topic;

import java.util.ArrayList;

/**
 * A page of the topics a user has published (published_topic).
 */
public class TopicToUserResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<Topic> topics;
}
