/*
 * Base for home list fragments that loads the next page ahead of time and shows or hides a
 * back-to-top control from AbsListView scroll events. Subclasses supply requestRefresh,
 * requestLoadMore and showOrHiddenBackTop. onPreLoad clears mPreLoading to block repeat requests,
 * so it only fires again once mPreLoading is set back to true, and only while mHasMore is true.
 */
package com.bravero.ymctoc.ui.fragment;

import android.widget.AbsListView;

import com.scrollablelayout.ScrollableHelper;

public abstract class BaseHomeFragment extends Base2Fragment implements
        AbsListView.OnScrollListener, ScrollableHelper.ScrollableContainer {
    //刷新数据个数
    protected final int REQUEST_COUNT = 20;
    //预加载行
    protected static final int PRE_LOAD_LINE_NUM = 8;
    //用于加载更多的ID
    protected int mLastId = 0;
    protected long mTime = 0;
    //判断是否有更多
    protected boolean mHasMore = true;

    protected boolean mPreLoading=true;

    protected int mFirstVisibleIndex;

    protected OnBackTopListener mOnBackTopListener;

    public interface OnBackTopListener {
        void onBackTop();
    }

    /**
     * 刷新后调用
     */
    public abstract void requestRefresh();

    /**
     * 上拉加载更多时调用
     */
    protected abstract void requestLoadMore();

    /**
     * 预加载
     */
    public void onPreLoad(){
        if(mPreLoading && mHasMore){
            mPreLoading = false;
            requestLoadMore();
        }
    }

    public void setOnBackTopListener(OnBackTopListener listener) {
        mOnBackTopListener = listener;
    }

    protected abstract void showOrHiddenBackTop(boolean visible);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 3 with visibleItemCount 6 reaches row 9, which is past 8, so
        // the control is shown.
        boolean visible = (firstVisibleItem + visibleItemCount) > PRE_LOAD_LINE_NUM;
        showOrHiddenBackTop(visible);
        // Only scrolling down triggers a preload. Example: 40 items, first 28, 6 visible leaves 6
        // rows below, within 1..8, so onPreLoad runs; 0 rows left does not.
        if (mFirstVisibleIndex < firstVisibleItem) {
            int lastVisibleIndex = totalItemCount - (firstVisibleItem + visibleItemCount);
            if(lastVisibleIndex > 0 && lastVisibleIndex <= PRE_LOAD_LINE_NUM){
                onPreLoad();
            }
        }
        mFirstVisibleIndex=firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
