/*
 * Positive button of the leave question. Finishing the activity discards the form's input, since
 * nothing is saved before the call.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.DialogInterface;

/**
 * "OK" of the leave-without-saving question: the form closes, dropping what was entered.
 */
class ConfirmExitListener implements DialogInterface.OnClickListener {

    private final PublicTopicActivity activity;

    ConfirmExitListener(PublicTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
