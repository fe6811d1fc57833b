package com.bravero.ymctoc.ui.fragment;

import com.bravero.ymctoc.net.http.response.TransactionRemindsResult;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * A page of trade reminders: the page from offset 0 replaces the list, later pages are appended.
 * The list redraws only while the trade tab is shown.
 */
class TradeRemindLoadCallback extends ResponseCallbackImpl<TransactionRemindsResult> {

    private final MessagesFragment fragment;
    private final int index;

    TradeRemindLoadCallback(MessagesFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public Object getContextOrFragment() {
        return fragment;
    }

    @Override
    public void onSuccess(TransactionRemindsResult result) {
        if (result == null || !result.isSucceeded() || fragment.getView() == null) {
            return;
        }
        if (index == 0) {
            fragment.tradeReminds.clear();
        }
        if (result.getTransactionReminds() != null) {
            fragment.tradeReminds.addAll(result.getTransactionReminds());
        }
        if (result.unReadMsgCount != null) {
            MessagesFragment.access$4400(fragment, result.unReadMsgCount);
        }
        if (fragment.selectedTab == 0) {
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
