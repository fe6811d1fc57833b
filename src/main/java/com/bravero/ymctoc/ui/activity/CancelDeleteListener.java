/*
 * Dialog button handler that dismisses the delete-topic question and does nothing more, leaving
 * the topic and the list untouched.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the delete-topic question: only closes the dialog.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener {

    CancelDeleteListener(MyPubTopicActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
