/*
 * Forwards the position of every row tap to MessagesFragment.handleItemClick, which looks up the
 * row itself; the view and id arguments are not used.
 */
package com.bravero.ymctoc.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a message row opens what the message is about; the fragment reads the row by the list
 * position.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

    private final MessagesFragment fragment;

    ItemClickListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessagesFragment.handleItemClick(fragment, position);
    }
}
