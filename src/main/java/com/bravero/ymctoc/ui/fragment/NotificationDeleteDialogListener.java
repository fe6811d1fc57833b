/*
 * Holds the notification a long press chose and passes it to MessagesFragment.deleteMessage when
 * the dialog button it is attached to is clicked. The which argument is not checked, so it fires
 * for any button it is set on.
 */
package com.bravero.ymctoc.ui.fragment;

import android.content.DialogInterface;

import com.bravero.ymctoc.net.model.YMNotificationMsg;

/**
 * Confirm button of the delete-notification question: deletes it.
 */
class NotificationDeleteDialogListener implements DialogInterface.OnClickListener {

    private final MessagesFragment fragment;
    private final YMNotificationMsg msg;

    NotificationDeleteDialogListener(MessagesFragment fragment, YMNotificationMsg msg) {
        this.fragment = fragment;
        this.msg = msg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessagesFragment.deleteMessage(fragment, msg);
    }
}
