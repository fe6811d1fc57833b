/*
 * Click handler for one cell of the TagsAdapter grid. It keeps the cell position it was built with
 * and opens the topics of the tag at that position in the adapter's tags list.
 */
package com.bravero.ymctoc.ui.adapter;

import android.view.View;

import com.bravero.ymctoc.ui.activity.TopicTagActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * A cell of the tag grid: opens the topics of that tag.
 */
class TagClickListener extends NoDoubleClickListener {

    private final TagsAdapter adapter;
    private final int position;

    TagClickListener(TagsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // A null tags list, or one that has shrunk below the stored position, makes the click do
        // nothing instead of throwing.
        if (adapter.tags != null && position < adapter.tags.size()) {
            TopicTagActivity.startActivity(adapter.context, adapter.tags.get(position));
        }
    }
}
