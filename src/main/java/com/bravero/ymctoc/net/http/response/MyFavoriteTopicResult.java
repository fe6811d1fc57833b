/*
 * Adds a list of Topic objects to the envelope, with no getter and no count.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Topic;

import java.util.ArrayList;

/**
 * A page of the current user's favorite topics (get_myfavorite_topic).
 */
public class MyFavoriteTopicResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<Topic> topics;
}
