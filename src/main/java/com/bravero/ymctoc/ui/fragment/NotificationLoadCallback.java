package com.bravero.ymctoc.ui.fragment;

import com.bravero.ymctoc.net.http.response.NotificationsResult;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * A page of notifications: the page from offset 0 replaces the list, later pages are appended.
 * The list redraws only while the notification tab is shown.
 */
class NotificationLoadCallback extends ResponseCallbackImpl<NotificationsResult> {

    private final MessagesFragment fragment;
    private final int index;

    NotificationLoadCallback(MessagesFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public Object getContextOrFragment() {
        return fragment;
    }

    @Override
    public void onSuccess(NotificationsResult result) {
        if (result == null || !result.isSucceeded() || fragment.getView() == null) {
            return;
        }
        if (index == 0) {
            fragment.notifications.clear();
        }
        if (result.getMessages() != null) {
            fragment.notifications.addAll(result.getMessages());
        }
        if (result.unReadMsgCount != null) {
            MessagesFragment.access$4400(fragment, result.unReadMsgCount);
        }
        if (fragment.selectedTab == 1) {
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
