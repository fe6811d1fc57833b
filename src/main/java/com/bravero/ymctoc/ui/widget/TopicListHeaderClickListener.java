/*
 * The topic is fixed when the listener is built, so each bound topic needs its own listener; the
 * row supplies only the context used to start TopicCommentActivity.
 */
package com.bravero.ymctoc.ui.widget;

import android.view.View;

import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.activity.TopicCommentActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Header of a topic row (poster, tag, date): opens the topic in detail mode.
 */
class TopicListHeaderClickListener extends NoDoubleClickListener {

    private final TopicListItemView view;
    private final Topic topic;

    TopicListHeaderClickListener(TopicListItemView view, Topic topic) {
        this.view = view;
        this.topic = topic;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // TOPIC_DETAIL is the same mode that the body, image and footer listeners use.
        TopicCommentActivity.startActivity(view.getContext(), topic.getId(), TopicCommentActivity.TOPIC_DETAIL);
    }
}
