/*
 * Adds nothing to TopicPublishCallback; a published product topic gets the same handling as a text
 * topic.
 */
package com.bravero.ymctoc.ui.activity;

/**
 * A product topic was published (or its edit saved): handled as a text topic's
 * (TopicPublishCallback).
 */
class PublishProductCallback extends TopicPublishCallback {

    PublishProductCallback(PublicTopicActivity activity) {
        super(activity);
    }
}
