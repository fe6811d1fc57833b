/*
 * Which field is filled depends on the request, so callers read only the one their request sets
 * and may find the other null.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Topic;

import java.util.ArrayList;

/**
 * Topics by tag (get_topics_by_tag) come in topics; one topic's detail (get_topic_detail) in
 * topic.
 */
public class TopicResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<Topic> topics;
    public Topic topic;
}
