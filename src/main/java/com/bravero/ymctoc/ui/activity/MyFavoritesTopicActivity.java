/*
 * Lists the user's favorite topics, with pull-to-refresh at the top and automatic loading of the
 * next page while scrolling down. Each request asks for pageSize items from an offset and passes
 * the same topicCallback, built once with this activity.
 */
package com.bravero.ymctoc.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.liequnet.api.MyFavoriteApis;
import com.bravero.ymctoc.net.http.response.MyFavoriteTopicResult;
import com.bravero.ymctoc.ui.adapter.MyFavTopicAdapter;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.widget.YmTitleBar;

public class MyFavoritesTopicActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener{
	
	private YmTitleBar titleBar;
	PullToRefreshListView listView;
	MyFavTopicAdapter adapter;
	
	int offset = 0;
	int pageSize = 20;
	private int preLoadThreshold = 8;
	private int lastFirstVisibleItem = 0;
	boolean loading = false;
	boolean hasMore = true;
	
	private ResponseCallbackImpl<MyFavoriteTopicResult> topicCallback = new FavoriteTopicCallback(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903197);
		
		initTitleBar();
		
		listView = (PullToRefreshListView) findViewById(2131231589);
		adapter = new MyFavTopicAdapter(this, false, false);
		listView.setAdapter(adapter);
		// PULL_FROM_START allows only the pull-down refresh; further pages come from onScroll, not
		// from a pull at the bottom.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(new RefreshListener(this));
		
		
		// The first load is a refresh, so it starts at offset 0.
		loadTopics(true);
	}
	

	private void initTitleBar() {
		titleBar = (YmTitleBar) findViewById(2131230760);
		titleBar.setBackgroundResource(2131492957);
		titleBar.setLeftVisiable(View.VISIBLE);
		titleBar.setTitle("收藏的话题");
		titleBar.setLeftDrawable(2130837944);
		titleBar.setLeftBtnListener(new BackClickListener2(this));
	}

	@Override
	public void onClick(View v) {
	}
	
	
	final void loadTopics(boolean refresh){
		if(!loading){
			// A refresh starts at 0; otherwise the next page starts after the rows the adapter
			// already holds. For example, with 20 rows loaded the request is offset 20, size 20,
			// which covers rows 20 to 39. Nothing is sent while loading is true.
			offset = refresh ? 0 : adapter.getCount();
			if(refresh){
				hasMore = true;
			}
			MyFavoriteApis.getMyFaoriteTopic(offset, pageSize, topicCallback);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// A preload needs a downward scroll (a first visible index larger than last time) and 1 to
		// preLoadThreshold rows still below the screen. For example, 40 rows with first 25 and 10
		// visible leave 5, so a page is requested; with 0 rows left nothing fires.
		if (lastFirstVisibleItem < firstVisibleItem) {// 向下滚动
			// 当滚动到还剩8个item的时候，开始预加载
			if (totalItemCount - (firstVisibleItem + visibleItemCount) > 0
					&& totalItemCount - (firstVisibleItem + visibleItemCount) <= preLoadThreshold) {
				onPreLoad();
			}

		}

		// Saved on every call, so the next call compares against the latest position.
		lastFirstVisibleItem = firstVisibleItem;
	}

	public void onPreLoad() {
		if(hasMore){
			loadTopics(false);
		}
	}
	
}
