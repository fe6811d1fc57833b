package com.bravero.ymctoc.ui.fragment;

import android.content.DialogInterface;

import com.bravero.ymctoc.net.model.TransactionRemind;

/**
 * Confirm button of the delete-trade-reminder question: deletes it.
 */
class TradeRemindDeleteDialogListener implements DialogInterface.OnClickListener {

    private final MessagesFragment fragment;
    private final TransactionRemind remind;

    TradeRemindDeleteDialogListener(MessagesFragment fragment, TransactionRemind remind) {
        this.fragment = fragment;
        this.remind = remind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessagesFragment.deleteMessage(fragment, remind);
    }
}
