/*
 * Reads an UnReadMsgCount from the broadcast's extra and passes it to
 * MessagesFragment.updateUnreadCounts.
 */
package com.bravero.ymctoc.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.net.model.UnReadMsgCount;

/**
 * New unread counts arrived: the numbers on the three tabs follow them.
 */
class MessageCountReceiver extends BroadcastReceiver {

    private final MessagesFragment fragment;

    MessageCountReceiver(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UnReadMsgCount count = (UnReadMsgCount) intent.getSerializableExtra(SysConstant.INTENT_KEY_FOR_MESSAGECOUNT_NAME);
        // A broadcast without the extra, or one that arrives after the fragment's view is gone, is
        // ignored, so no update reaches views that no longer exist.
        if (count != null && fragment.getView() != null) {
            MessagesFragment.updateUnreadCounts(fragment, count);
        }
    }
}
