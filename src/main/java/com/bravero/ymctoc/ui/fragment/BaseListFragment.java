/*
 * Base fragment for a screen made of a title bar, an empty-state container and a pull-to-refresh
 * list, all inflated from one layout. onViewCreated looks up the three views and routes pull-down
 * and pull-up gestures to onListPullDown and onListPullUp, which subclasses implement. The
 * fragment registers itself as the list's scroll listener and calls onPreLoad, empty by default,
 * when scrolling down brings the end of the list within preloadLineNum rows. The getters and
 * helpers work only after onViewCreated has run, since the views are null before that.
 */
package com.bravero.ymctoc.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.widget.YmTitleBar;

public abstract class BaseListFragment extends BaseFragment implements AbsListView.OnScrollListener {
    private YmTitleBar titleBar;
    private RelativeLayout emptyView;
    private PullToRefreshListView listView = null;

    /**
     * The default of 0 turns preload off: onScroll needs 0 < remaining < preloadLineNum, so
     * onPreLoad can only run with a value of at least 2.
     */
    private int preloadLineNum=0;
    private int firstVisibleIndex=0;

    public View getEmptyView() {
        return emptyView;
    }

    public PullToRefreshListView getListView() {
        return listView;
    }

    public YmTitleBar getTitleBar() {
        return titleBar;
    }

    public abstract void onListPullDown(PullToRefreshBase<ListView> refreshView);
    public abstract void onListPullUp(PullToRefreshBase<ListView> refreshView);

    public void onPreLoad(){

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // At this point getView() is the view returned by onCreateView, so these lookups find the
        // views of fragment_base_list.
        titleBar = (YmTitleBar) getView().findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));

        emptyView = (RelativeLayout) getView().findViewById(R.id.empty_view);

        listView = (PullToRefreshListView) getView().findViewById(R.id.listview);
        listView.setShowIndicator(false);
        // OnRefreshListener2 gives separate callbacks for the two pull directions, so each gesture
        // maps to its own abstract method.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onListPullDown(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onListPullUp(refreshView);
            }
        });

        listView.setOnScrollListener(this);
    }

    public void setListViewScrollListener(AbsListView.OnScrollListener listener) {
        // Replaces this fragment as the scroll listener, so the preload check in onScroll no
        // longer runs; image loading pauses during scroll and fling, and scroll events are passed
        // on to the given listener.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, listener));
    }

    public void setListDevideLine(int colorRes, int height) {
        getListView().getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(colorRes)));
        getListView().getRefreshableView().setDividerHeight(height);
    }

    public void showEmptyView(boolean emptyDataLayout) {
        // The two views are always set opposite to each other, so exactly one of them is shown.
        emptyView.setVisibility(emptyDataLayout ? View.VISIBLE : View.GONE);
        listView.setVisibility(emptyDataLayout ? View.GONE : View.VISIBLE);
    }

    public void setEmptyView(View v) {
        // Any earlier empty view is removed first, so repeated calls don't stack; the new one
        // fills the container.
        emptyView.removeAllViews();
        emptyView.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example with preloadLineNum 5: 30 items, first 22, 5 visible leaves 3 rows below, so
        // onPreLoad runs; leaving 5 or more rows, or moving up, does not.
        if (firstVisibleIndex < firstVisibleItem) {
            int index = totalItemCount - (firstVisibleItem + visibleItemCount);
            if(0 < index && index < preloadLineNum){
                onPreLoad();
            }
        }
        // Stored after the check so that the next event can tell the scroll direction.
        firstVisibleIndex=firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    public void setPreloadLineNum(int preloadLineNum) {
        this.preloadLineNum = preloadLineNum;
    }
}
