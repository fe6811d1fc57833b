/*
 * Opens the topic detail screen for the tapped row of a topic list.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.bravero.ymctoc.net.model.Topic;

/**
 * A row of a topic list (search results, topics of a tag): opens the topic. Rows that hold no
 * topic (headers, the end-of-list row) are ignored.
 */
class TopicItemClickListener implements AdapterView.OnItemClickListener {

    private final Activity activity;

    TopicItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition counts header rows, so the position is used as given, and non-topic
        // rows give an item that fails the instanceof check.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Topic) {
            TopicDetailActivity.startActivity(activity, (Topic) item);
        }
    }
}
