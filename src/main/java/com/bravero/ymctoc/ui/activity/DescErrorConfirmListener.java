/*
 * Dialog button for the invalid-text notice of a product topic. It dismisses the dialog and puts
 * the focus back on productContentEdit so the text can be corrected.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.DialogInterface;

/**
 * Confirm of the "no special characters" notice on a product topic: back to its text.
 */
class DescErrorConfirmListener implements DialogInterface.OnClickListener {

    private final PublicTopicActivity activity;

    DescErrorConfirmListener(PublicTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.productContentEdit.requestFocus();
    }
}
