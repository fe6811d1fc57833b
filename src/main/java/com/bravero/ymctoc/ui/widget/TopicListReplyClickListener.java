/*
 * The topic is captured at construction and the row supplies the context; TOPIC_COMMENT differs
 * from the TOPIC_DETAIL used by the row's header, body, image and footer listeners.
 */
package com.bravero.ymctoc.ui.widget;

import android.view.View;

import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.activity.TopicCommentActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Reply button of a topic row: opens the topic with the comment input ready.
 */
class TopicListReplyClickListener extends NoDoubleClickListener {

    private final TopicListItemView view;
    private final Topic topic;

    TopicListReplyClickListener(TopicListItemView view, Topic topic) {
        this.view = view;
        this.topic = topic;
    }

    @Override
    public void onNoDoubleClick(View v) {
        TopicCommentActivity.startActivity(view.getContext(), topic.getId(), TopicCommentActivity.TOPIC_COMMENT);
    }
}
