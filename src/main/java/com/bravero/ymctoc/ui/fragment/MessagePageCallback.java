/*
 * Shared reply handling for the paged requests of the message tabs. A subclass gives the fragment
 * list to fill, the tab that shows it, and how to take the items out of its response type.
 * onSuccess fills that list in place, passes any unread counts to the tab badges, and redraws only
 * when its tab is selected. onFinish always hides the spinner and ends the pull-to-refresh.
 */
package com.bravero.ymctoc.ui.fragment;

import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.List;

/**
 * A page of one of the message tabs' lists: the page from offset 0 replaces the list, later pages
 * are appended. The list redraws only while its tab is shown.
 */
abstract class MessagePageCallback<T extends BaseResponse, E> extends ResponseCallbackImpl<T> {

    final MessagesFragment fragment;
    /**
     * The offset the page was requested from; only 0 marks a fresh first page that replaces the
     * list.
     */
    private final int index;
    /**
     * The fragment's own list, which is filled in place and never replaced by a new one.
     */
    private final List<E> list;
    private final int tab;

    MessagePageCallback(MessagesFragment fragment, int index, List<E> list, int tab) {
        this.fragment = fragment;
        this.index = index;
        this.list = list;
        this.tab = tab;
    }

    /** The items of the page. */
    abstract List<E> items(T result);

    @Override
    public Object getContextOrFragment() {
        return fragment;
    }

    @Override
    public void onSuccess(T result) {
        // Replies that fail, or that arrive after the view is gone, leave the list untouched.
        if (result == null || !result.isSucceeded() || fragment.getView() == null) {
            return;
        }
        if (index == 0) {
            list.clear();
        }
        if (items(result) != null) {
            list.addAll(items(result));
        }
        if (result.unReadMsgCount != null) {
            MessagesFragment.updateUnreadCounts(fragment, result.unReadMsgCount);
        }
        // A page for a hidden tab still updates its list; only the call to refreshCurrentList
        // waits for this tab to be selected.
        if (fragment.selectedTab == tab) {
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
