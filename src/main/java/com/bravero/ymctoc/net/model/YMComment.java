/*
 * A comment by user with its time; replyComment points to the comment it answers, so the same type
 * nests.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class YMComment extends BaseObject {
    private static final long serialVersionUID = 1L;

    public BaseUser user;
    public String content;
    public long commentTime;
    public YMComment replyComment;
}
