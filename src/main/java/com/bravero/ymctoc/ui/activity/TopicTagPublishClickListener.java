/*
 * Gives the tag screen's publish button the same behaviour as PublishClickListener, built from a
 * TopicTagActivity.
 */
package com.bravero.ymctoc.ui.activity;

/**
 * The "publish" button of the tag screen: does what the title bar's camera button does
 * (PublishClickListener).
 */
class TopicTagPublishClickListener extends PublishClickListener {

    TopicTagPublishClickListener(TopicTagActivity activity) {
        super(activity);
    }
}
