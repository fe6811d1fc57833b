/*
 * Click handler for a dialog button: it sets uploadState to 2 on the activity's pictures at the
 * stored failed indexes, then calls refreshPics(true) on the activity.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * "Upload again" after some pictures failed: those pictures are uploaded once more.
 */
class ReuploadPicsListener implements DialogInterface.OnClickListener {

    private final PublicTopicActivity activity;
    private final ArrayList<Integer> failedIndexes;

    ReuploadPicsListener(PublicTopicActivity activity, ArrayList<Integer> failedIndexes) {
        this.activity = activity;
        this.failedIndexes = failedIndexes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (Integer index : failedIndexes) {
            // Indexes at or past the current size of pics are skipped, so a stale index does not
            // make get throw.
            if (index < activity.pics.size()) {
                activity.pics.get(index).uploadState = 2;
            }
        }
        activity.refreshPics(true);
    }
}
