/*
 * Two public fields and no logic; callers read topic and comments directly and must check topic
 * for null before using it.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.net.model.TopicComment;

import java.util.ArrayList;

/**
 * A page of a topic's comments, newest first, with the topic itself (null when it no longer
 * exists).
 */
public class TopicCommentResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public Topic topic;
    public ArrayList<TopicComment> comments;
}
