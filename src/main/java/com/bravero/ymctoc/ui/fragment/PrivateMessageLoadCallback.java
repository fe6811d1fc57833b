package com.bravero.ymctoc.ui.fragment;

import com.bravero.ymctoc.net.http.response.PrivateMessagesResult;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * A page of private chat sessions: the page from offset 0 replaces the list, later pages are
 * appended. The list redraws only while the private message tab is shown.
 */
class PrivateMessageLoadCallback extends ResponseCallbackImpl<PrivateMessagesResult> {

    private final MessagesFragment fragment;
    private final int index;

    PrivateMessageLoadCallback(MessagesFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public Object getContextOrFragment() {
        return fragment;
    }

    @Override
    public void onSuccess(PrivateMessagesResult result) {
        if (result == null || !result.isSucceeded() || fragment.getView() == null) {
            return;
        }
        if (index == 0) {
            fragment.privateMessages.clear();
        }
        if (result.getPrivateMessages() != null) {
            fragment.privateMessages.addAll(result.getPrivateMessages());
        }
        if (result.unReadMsgCount != null) {
            MessagesFragment.access$4400(fragment, result.unReadMsgCount);
        }
        if (fragment.selectedTab == 2) {
            fragment.refreshCurrentList();
        }
    }

    @Override
    public void onFinish() {
        if (fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).hideLoadingProgress();
        }
        if (fragment.listView != null) {
            fragment.listView.onRefreshComplete();
        }
    }
}
