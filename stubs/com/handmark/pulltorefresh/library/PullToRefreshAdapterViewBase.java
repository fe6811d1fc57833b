package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for the pull-to-refresh library (a fork): the common part of the list and grid forms.
 * Forwards the adapter, item-click and scroll listener setters to the wrapped AbsListView, puts
 * an empty view over it, and starts a refresh from the end (onPullUpToRefresh or onRefresh with
 * the footer shown) once per scroll when the user scrolls it to its end in a mode that allows
 * pulling from the end.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener onScrollListener;
    private View emptyView;
    private boolean userScrolling;
    private boolean endReachedThisScroll;

    public PullToRefreshAdapterViewBase(Context context) {
        this(context, null);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** The listener gets every scroll call of the wrapped view; null removes it. */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    /** Shows the view over the list while the adapter is empty; replaces an earlier one. */
    public void setEmptyView(View newEmptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        if (emptyView != null && emptyView.getParent() == wrapper) {
            wrapper.removeView(emptyView);
        }
        emptyView = newEmptyView;
        if (newEmptyView != null) {
            if (newEmptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) newEmptyView.getParent()).removeView(newEmptyView);
            }
            wrapper.addView(newEmptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        getRefreshableView().setEmptyView(newEmptyView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        userScrolling = scrollState != SCROLL_STATE_IDLE;
        if (!userScrolling) {
            endReachedThisScroll = false;
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Reaching the end starts a refresh here, whereas the library only calls its
        // OnLastItemVisibleListener on reaching the last item and starts no refresh.
        if (userScrolling && !endReachedThisScroll && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && isReadyForPullEnd()) {
            endReachedThisScroll = true;
            refreshFromEnd();
        }
    }
}
