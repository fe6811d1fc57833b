package com.bravero.ymctoc.ui.fragment;

import android.view.View;

import com.bravero.ymctoc.ui.activity.PrivateSelectFriendActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Right button of the messages title bar, shown on the private message tab: picks a friend to
 * start a new private chat with.
 */
class TitleRightClickListener extends NoDoubleClickListener {

    private final MessagesFragment fragment;

    TitleRightClickListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (fragment.selectedTab == 2 && fragment.getActivity() != null) {
            PrivateSelectFriendActivity.startActivity(fragment.getActivity());
        }
    }
}
