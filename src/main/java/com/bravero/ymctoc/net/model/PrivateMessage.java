/*
 * A data holder for one row of the private messages list; unRead tells whether that row is still
 * unread.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

/**
 * The last message of a private talk with user, as listed in the messages screen.
 */
public class PrivateMessage extends BaseObject {
    private static final long serialVersionUID = 1L;

    public BaseUser user;
    public String content;
    public long time;
    public boolean unRead;

    public BaseUser getUser() {
        return user;
    }
}
