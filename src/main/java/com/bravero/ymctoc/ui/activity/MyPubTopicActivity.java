/*
 * Lists the topics the user has published, with pull-to-refresh, next-page preloading while
 * scrolling down, a confirmation dialog before deleting one topic, and a call to
 * MyApis.deleteAllTopic. The activity keeps its own topics list, bases the next page's offset on
 * that list's size, and builds a new MyPubTopicCallback for each request. Package-level static
 * helpers reach the private load, dialog and delete methods.
 */
package com.bravero.ymctoc.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.liequnet.api.MyApis;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.widget.YmTitleBar;

import java.util.ArrayList;

public class MyPubTopicActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener{
	
	private YmTitleBar titleBar;
	PullToRefreshListView listView;
	MyPubTopicAdapter adapter;
	private int offset = 0;
	int pageSize = 20;
	private int preLoadThreshold = 8;
	private int lastFirstVisibleItem = 0;
	boolean loading = false;
	boolean hasMore = true;
	/**
	 * The size of this list is the offset for the next page, so it has to grow as pages arrive and
	 * be emptied only by a refresh.
	 */
	ArrayList<Topic> topics = new ArrayList<Topic>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903195);
		
		initTitleBar();
		
		listView = (PullToRefreshListView) findViewById(2131231571);
		
		listView.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new RefreshListener2(this));
		
		adapter = new MyPubTopicAdapter(this, this);
		listView.setAdapter(adapter);
		loadTopics(true);
	}
	

	private void initTitleBar() {
		titleBar = (YmTitleBar) findViewById(2131230760);
		titleBar.setTitle("发布的话题");
		titleBar.setBackgroundResource(2131492957);
		titleBar.setLeftVisiable(View.VISIBLE);
		titleBar.setLeftDrawable(2130837944);
		titleBar.setLeftBtnListener(new BackClickListener3(this));
	}

	@Override
	public void onClick(View v) {
	}
	
	
	private void loadTopics(boolean refresh){
		if(!loading){
			
			// A refresh empties topics before the request goes out, so the list stays empty until
			// a response fills it again. A next-page load uses the current size; for example, 40
			// stored topics give offset 40.
			if(refresh){
				offset = 0;
				hasMore = true;
				topics.clear();
			} else {
				offset = topics.size();
			}
			
			// A fresh callback holding this activity is built for each request.
			MyApis.requestMyPubTopic(offset, pageSize, new MyPubTopicCallback(this));
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// A downward scroll with 1 to preLoadThreshold rows left below the visible ones requests
		// the next page, but only while hasMore is set and no load is in progress.
		if (lastFirstVisibleItem < firstVisibleItem) {// 向下滚动
			// 当滚动到还剩8个item的时候，开始预加载
			if (totalItemCount - (firstVisibleItem + visibleItemCount) > 0
					&& totalItemCount - (firstVisibleItem + visibleItemCount) <= preLoadThreshold) {
				onPreLoad();
			}

		}

		lastFirstVisibleItem = firstVisibleItem;
	}

	public void onPreLoad() {
		if(hasMore){
			loadTopics(false);
		}
	}
	
	
	/**
	 * Static entry points, named after the private method each calls, so other classes in this package can reach it.
	 */
	static void showDeleteDialog(MyPubTopicActivity activity, String topicId) {
		activity.showDeleteDialog(topicId);
	}
	
	private void showDeleteDialog(final String topicId) {
		// Cancel and confirm each get their own listener; only the confirm listener receives
		// topicId, so the id is bound to this dialog when it opens.
		DialogUtils.showDialog(this, "", "确定要删除此话题吗？", "取消", new CancelDeleteListener(this), "确定", new ConfirmDeleteListener(this, topicId));
	}
	
	private void deleteAllTopics(final ArrayList<Topic> lalesProducts) {
		MyApis.deleteAllTopic(new DeleteAllTopicCallback(this));
	}
	
	static void deleteAllTopics(MyPubTopicActivity activity, ArrayList lalesProducts) {
		activity.deleteAllTopics(lalesProducts);
	}
	
	static void loadTopics(MyPubTopicActivity activity, boolean refresh) {
		activity.loadTopics(refresh);
	}
	
	// selects the given position in the list
	public void scrollBottom(final int y) {
		listView.getRefreshableView().setSelection(y);
	}
	
	// scrolls the cursor to the top of list
	public void scrollTop() {
		listView.getRefreshableView().setSelection(listView.getRefreshableView().getTop());
	}
}
