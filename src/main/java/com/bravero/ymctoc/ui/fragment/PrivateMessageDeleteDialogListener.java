package com.bravero.ymctoc.ui.fragment;

import android.content.DialogInterface;

import com.bravero.ymctoc.net.model.PrivateMessage;

/**
 * Confirm button of the delete-chat question: deletes the chat session.
 */
class PrivateMessageDeleteDialogListener implements DialogInterface.OnClickListener {

    private final MessagesFragment fragment;
    private final PrivateMessage message;

    PrivateMessageDeleteDialogListener(MessagesFragment fragment, PrivateMessage message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessagesFragment.deleteMessage(fragment, message);
    }
}
