package com.bravero.ymctoc.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;

/**
 * A pushed message asks the lists to reload: the first page of the current tab is loaded again,
 * for a logged-in user whose fragment still shows.
 */
class RefreshReceiver extends BroadcastReceiver {

    private final MessagesFragment fragment;

    RefreshReceiver(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.getActivity() != null && fragment.listView != null
                && LoginUserManager.getInstance().isLogin()) {
            fragment.onListPullDown(fragment.listView);
        }
    }
}
