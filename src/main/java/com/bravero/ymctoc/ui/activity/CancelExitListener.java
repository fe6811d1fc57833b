/*
 * Dialog button handler that only dismisses the leave question, so the form and everything typed
 * into it stay as they were.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.DialogInterface;

/**
 * "Cancel" of the leave-without-saving question: stays on the form.
 */
class CancelExitListener implements DialogInterface.OnClickListener {

    CancelExitListener(PublicTopicActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
