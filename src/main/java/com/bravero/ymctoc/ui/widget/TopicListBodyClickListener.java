/*
 * Captures the row and its topic at construction; the row gives only the context for starting
 * TopicCommentActivity with the topic id in TOPIC_DETAIL mode, the same target that the header,
 * image and footer listeners use.
 */
package com.bravero.ymctoc.ui.widget;

import android.view.View;

import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.activity.TopicCommentActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Body of a topic row (text or product): opens the topic in detail mode.
 */
class TopicListBodyClickListener extends NoDoubleClickListener {

    private final TopicListItemView view;
    private final Topic topic;

    TopicListBodyClickListener(TopicListItemView view, Topic topic) {
        this.view = view;
        this.topic = topic;
    }

    @Override
    public void onNoDoubleClick(View v) {
        TopicCommentActivity.startActivity(view.getContext(), topic.getId(), TopicCommentActivity.TOPIC_DETAIL);
    }
}
