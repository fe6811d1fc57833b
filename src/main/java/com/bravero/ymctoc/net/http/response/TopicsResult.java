/*
 * Holds a list of Topic objects, read from its public field, and a list of Tag objects exposed
 * through getTags; neither list is created here, so both start out null.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Tag;
import com.bravero.ymctoc.net.model.Topic;

import java.util.ArrayList;

public class TopicsResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<Topic> topics;
    public ArrayList<Tag> tags;

    public ArrayList<Tag> getTags() {
        return tags;
    }

    /**
     * The name the older list callbacks use for isSucceeded().
     */
    public boolean isSuccess() {
        return isSucceeded();
    }
}
