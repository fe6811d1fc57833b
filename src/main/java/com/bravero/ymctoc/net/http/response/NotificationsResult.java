/*
 * Wraps a list of YMNotificationMsg; getMessages returns the field itself, so callers share the
 * same list and get null when it was never set.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.YMNotificationMsg;

import java.util.ArrayList;

public class NotificationsResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<YMNotificationMsg> messages;

    public ArrayList<YMNotificationMsg> getMessages() {
        return messages;
    }
}
