/*
 * Holds one list of PrivateMessage objects; getPrivateMessages returns that list itself, so an
 * unset field gives null rather than an empty list, and callers must check before iterating.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.PrivateMessage;

import java.util.ArrayList;

/**
 * A page of the current user's private chat sessions (get_private_message_list), the latest
 * message of each.
 */
public class PrivateMessagesResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<PrivateMessage> privateMessages;

    public ArrayList<PrivateMessage> getPrivateMessages() {
        return privateMessages;
    }
}
