package com.bravero.ymctoc.ui.fragment;

import com.bravero.ymctoc.net.http.response.PrivateMessagesResult;
import com.bravero.ymctoc.net.model.PrivateMessage;

import java.util.List;

/** A page of private chat sessions (tab 2). */
class PrivateMessageLoadCallback extends MessagePageCallback<PrivateMessagesResult, PrivateMessage> {

    PrivateMessageLoadCallback(MessagesFragment fragment, int index) {
        super(fragment, index, fragment.privateMessages, 2);
    }

    @Override
    List<PrivateMessage> items(PrivateMessagesResult result) {
        return result.getPrivateMessages();
    }
}
