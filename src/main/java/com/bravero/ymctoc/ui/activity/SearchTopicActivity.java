/*
 * Searches topics by keyword through SearchApis.searchTopicKey and shows them in a paged
 * pull-to-refresh list, falling back to a keyword history when no search has been made.
 * requestTopics serves both a fresh search, with offset 0, and the next page, with offset set to
 * the rows already in resultAdapter. The loading flag stops a second request until onFinish clears
 * it. A search that yields rows adds its keyword to TopicHistoryManager, and one that yields none
 * removes it. setState chooses which of the history, result, empty, error and history-empty views
 * is visible, and onScroll asks for the next page when few unseen rows remain while scrolling
 * down.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.SearchApis;
import com.bravero.ymctoc.net.http.response.TopicsResult;
import com.bravero.ymctoc.ui.adapter.UserTopicAdapter;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class SearchTopicActivity extends BaseActivity implements View.OnClickListener, OnScrollListener {

    private TextView backButton;
    private TextView searchButton;
    EditText searchInput;
    PullToRefreshListView resultListView;
    private ListView historyListView;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    private TextView historyEmptyView;

    UserTopicAdapter resultAdapter;// 搜索结果adapter
    TopicHistoryManager historyManager;
    private TopicHistoryAdapter historyAdapter;

    View loadingView;
    private TextView searchAgainButton;

    int pageSize = 20;
    private int offset = 0;

    /**
     * 最小预加载数据条数
     */
    private int preloadThreshold = 8;
    private int lastFirstVisible = 0;
    /**
     * Set just before a request goes out and cleared only in onFinish, so at most one request runs
     * at a time.
     */
    boolean loading = false;
    /**
     * Reset to true on each refresh. It turns false once a page returns fewer than pageSize
     * topics, after which onPreLoad stops asking.
     */
    boolean hasMore = true;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SearchTopicActivity.class);
        context.startActivity(intent);
    }

    /**
     * Each case sets all five views, so the previous state never leaks through. The default case
     * leaves everything unchanged.
     */
    private void setState(SearchState state) {
        switch (state) {
        case SEARCH_HISTORY: // 显示历史列表
            historyEmptyView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            historyListView.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
            break;
        case SEARCH_RESULT: // 显示搜索结果
            historyEmptyView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            historyListView.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);

            break;
        case SEARCH_RESULT_EMPTY:
            historyEmptyView.setVisibility(View.GONE);
            historyListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            resultListView.setVisibility(View.GONE);
            break;

        case ERROR:
            historyEmptyView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            historyListView.setVisibility(View.GONE);
            resultListView.setVisibility(View.GONE);
            break;
        case SEARCH_HISTORY_EMPTY:
            historyEmptyView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            historyListView.setVisibility(View.GONE);
            resultListView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * 2.绑定点击监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchAgainButton.setOnClickListener(this);
        resultListView.setOnRefreshListener(new TopicRefreshListener(this));

    }

    /*
     * ========================================================= 执行搜索,回调
     */

    final void requestTopics(final boolean refresh) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard even when the request is then skipped because another one is still
        // loading.
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        if (!loading) {
            // Captured once as final, so the callbacks add or remove the keyword that was searched
            // even if the input changes meanwhile.
            final String key = searchInput.getText().toString();
            if (refresh) {
                offset = 0;
                hasMore = true;
            } else {
                // The next page starts after the rows already held: with 40 rows, offset becomes
                // 40.
                offset = resultAdapter.getCount();
            }
            loading = true;
            SearchApis.searchTopicKey(pageSize, offset, key, new ResponseCallbackImpl<TopicsResult>(refresh,
                    resultAdapter.isEmpty()) {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(TopicsResult dataBean) {
                    super.onSuccess(dataBean);
                    // refresh tells the adapter whether this page starts a new result set or
                    // extends the current one.
                    resultAdapter.addData(dataBean.topics, refresh);
                    // The check is made on the whole adapter after adding. A later page counts as
                    // empty only if every earlier page was empty too.
                    if (resultAdapter.isEmpty()) {
                        historyManager.removeHistory(key);
                        setState(SearchState.SEARCH_RESULT_EMPTY);
                    } else {
                        setState(SearchState.SEARCH_RESULT);
                        historyManager.addHistory(key);
                    }
                    // Example with pageSize 20: a reply of 13 topics sets hasMore to false and
                    // adds the footer. A full 20 keeps paging, so the last request may return 0.
                    hasMore = dataBean.topics.size() >= pageSize;
                    if (!hasMore) {
                        resultAdapter.addFooter();
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    // Only a failed refresh switches to the error view. A failed next page keeps
                    // the rows shown and just shows the toast.
                    if (refresh)
                        setState(SearchState.ERROR);
                    showToast("网络连接错误，请稍候重试！");
                }

                public void onFinish() {
                    super.onFinish();
                    // Clearing the flag here frees the next request after both success and
                    // failure. onRefreshComplete stops the pull indicator.
                    loading = false;
                    resultListView.onRefreshComplete();
                    loadingDone(SearchTopicActivity.this.loadingView, resultAdapter.isEmpty());
                };

            });
        }

    }

    /**
     * 没有搜索获取话题历史
     */

    final void showHistory() {
        if (historyManager.hasHistory()) { // 有历史记录，显示历史，默认显示
            setState(SearchState.SEARCH_HISTORY);
            // Builds a new adapter on each call and loads it with the current history.
            historyAdapter = new TopicHistoryAdapter(this);
            historyAdapter.setData(historyManager.getHistory());
            historyListView.setAdapter(historyAdapter);
        } else { // 什么都没有显示搜索空的提示

            setState(SearchState.SEARCH_HISTORY_EMPTY);
        }
    }

    public void clearSearchHistory() {
        // Empties the stored history and shows the history-empty hint. The result list's
        // visibility is not touched.
        historyManager.clear();// 清空历史
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        historyListView.setVisibility(View.GONE);
        historyEmptyView.setVisibility(View.VISIBLE);

    }

    /*
     * 查找控件
     */
    public void findViews() {
        backButton = (TextView) findViewById(R.id.topic_back_button);
        searchButton = (TextView) findViewById(R.id.topic_search_button);
        resultListView = (PullToRefreshListView) findViewById(R.id.topic_result_list_view);
        historyListView = (ListView) findViewById(R.id.result_list_view);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        errorLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        historyEmptyView = (TextView) findViewById(R.id.emptyHintView);
        searchInput = (EditText) findViewById(R.id.topic_search_input);
        // The watcher gets the activity, so it is registered as soon as the input view is found.
        searchInput.addTextChangedListener(new TopicSearchTextWatcher(this));
        searchAgainButton = (TextView) findViewById(R.id.search_link);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topic_back_button:
            finish();
            break;
        case R.id.topic_search_button: // 开始搜索
            // TextUtils.isEmpty does not trim, so input made of spaces still searches. The
            // search_link case below retries without any check.
            if (TextUtils.isEmpty(searchInput.getText())) {
                showToast("\u8bf7\u8f93\u5165\u5173\u952e\u8bcd");
            } else {
                requestTopics(true);
            }
            break;
        case R.id.search_link: // 开始搜索
            requestTopics(true);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_topic);
        findViews();
        bindListeners();
        // resultAdapter must exist before any requestTopics, which reads its count and emptiness.
        resultAdapter = new UserTopicAdapter(this);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnScrollListener(this);
        historyManager = new TopicHistoryManager();
        historyManager.getHistory();
        showHistory();
        resultListView.setOnItemClickListener(new TopicItemClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the history manager free what it holds when the screen is destroyed.
        historyManager.release();
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    public void onPreLoad() {
        if (hasMore) {
            requestTopics(false);

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Acts only when the first visible row has moved forward, that is, when scrolling down.
        // lastFirstVisible is updated either way.
        if (lastFirstVisible < firstVisibleItem) {
            // Example: 40 rows, first visible 25, 8 visible gives freeCount 7, which is within the
            // threshold of 8, so the next page is requested. At the very bottom freeCount is 0 and
            // nothing is requested. The loading flag drops repeat calls while a page is in flight.
            int freeCount = totalItemCount - (firstVisibleItem + visibleItemCount);
            if (freeCount > 0 && freeCount <= preloadThreshold) {
                onPreLoad();
            }
        }
        lastFirstVisible = firstVisibleItem;

    }

}
