/*
 * Dialog button for the invalid-text notice of a text topic. It dismisses the dialog and returns
 * the focus to contentEdit so the text can be corrected.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.DialogInterface;

/**
 * Confirm of the "no special characters" notice on a text topic: back to its text.
 */
class DescErrorConfirmListenerTwo implements DialogInterface.OnClickListener {

    private final PublicTopicActivity activity;

    DescErrorConfirmListenerTwo(PublicTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.contentEdit.requestFocus();
    }
}
