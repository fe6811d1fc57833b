/*
 * Dispatches a long press by the class of the row's object: each of the three message kinds goes
 * to its own confirm method on MessagesFragment.
 */
package com.bravero.ymctoc.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.bravero.ymctoc.net.model.PrivateMessage;
import com.bravero.ymctoc.net.model.TransactionRemind;
import com.bravero.ymctoc.net.model.YMNotificationMsg;

/**
 * A long press on a message row asks whether to delete it, with the question that fits its kind.
 * Rows that hold no message (list headers) are left alone.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final MessagesFragment fragment;

    ItemLongClickListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // On a ListView with headers, getItemAtPosition goes through the header-wrapping adapter.
        // Header positions therefore give an object of none of the three classes and fall through
        // to the last branch.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof TransactionRemind) {
            MessagesFragment.confirmDeleteTradeRemind(fragment, (TransactionRemind) item);
        } else if (item instanceof YMNotificationMsg) {
            MessagesFragment.confirmDeleteNotification(fragment, (YMNotificationMsg) item);
        } else if (item instanceof PrivateMessage) {
            MessagesFragment.confirmDeletePrivateMessage(fragment, (PrivateMessage) item);
        } else {
            // Returning false tells the list view the long press was not consumed; true marks it
            // handled.
            return false;
        }
        return true;
    }
}
