/*
 * Adds the refresh and load-more hooks that list screens implement, with the mLastId offset shared
 * between them.
 */
package com.bravero.ymctoc.ui.activity;

/**
 * Base of the screens that show one paged list: the steps of BaseNewActivity (initView,
 * setListener, processLogic) plus refreshing and paging. mLastId is the paging offset: the number
 * of items loaded so far.
 */
public abstract class BaseListActivity extends BaseNewActivity {

    /**
     * The value 0 means nothing has been loaded yet, so the next request starts from the
     * beginning.
     */
    protected int mLastId = 0;

    /** Loads the list again from the start. */
    protected abstract void requestRefresh();

    /** Loads the next page, from mLastId. */
    protected abstract void requestLoadMore();
}
