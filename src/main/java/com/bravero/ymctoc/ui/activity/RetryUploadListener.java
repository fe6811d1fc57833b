package com.bravero.ymctoc.ui.activity;

import java.util.ArrayList;

/**
 * "Upload again" after every picture failed: all of them are uploaded once more, as after some
 * failed (ReuploadPicsListener).
 */
class RetryUploadListener extends ReuploadPicsListener {

    RetryUploadListener(PublicTopicActivity activity, ArrayList<Integer> failedIndexes) {
        super(activity, failedIndexes);
    }
}
