/*
 * Shows the user's favorite products in a pull-to-refresh list that loads from the server in pages
 * of 20. Every load goes through loadFavorites: its callback clears the accumulated favoriteGoods
 * list when the offset is zero and appends to it otherwise, then hands the list to the adapter.
 * The title bar's right button is left clickable only while the adapter reports valid goods.
 * Pulling down reloads from offset zero, pulling up continues from the current count, and removing
 * invalid goods goes through a confirmation dialog, a server call and a silent reload of the first
 * page.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.MyFavoriteApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.MyFavoriteResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.adapter.MyFavoritesAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.YmDialog;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class MyFavoritesActivity extends BaseActivity implements AbsListView.OnScrollListener {

	@From(R.id.pull_refresh_list)
	private PullToRefreshListView listView;
	@From(R.id.myfav_goBack)
	private View scrollTopButton;// 回到顶部
	@From(R.id.favorites_titlebar)
	private YmTitleBar titleBar;
	private MyFavoritesAdapter adapter;
	/**
	 * Holds every page loaded so far; its size is the offset for the next pull-up request.
	 */
	private ArrayList<BaseProduct> favoriteGoods = new ArrayList<BaseProduct>();
	private View footerView;
	private LinearLayout footerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before Injector.inject, because the @From fields are bound to
		// views inside it.
		setContentView(R.layout.activity_myfavorites);
		Injector.inject(this);
		// initListView adds the footer before initAdapter sets the adapter, so the footer is
		// already in place when the adapter is attached.
		initListView();
		initAdapter();
		bindListeners();
		// 加载数据
		loadFavorites(0, 20, true);
	}

	@SuppressLint("ResourceAsColor")
	private void loadFavorites(final int offset, int limit, boolean showProgress) {
		// Only the progress indicator is optional; the refresh spinner is always stopped when the
		// request completes or fails.
		if (showProgress)
			showLoadingProgress();
		MyFavoriteApis.requestMyFavorite(offset, limit, new ResponseCallbackImpl(MyFavoriteResult.class) {
			public void handleFavoriteResult(MyFavoriteResult result) {
				hideLoadingProgress();
				listView.onRefreshComplete();
				if (result != null && result.isSucceeded()) {
					// An offset of zero means a fresh first page, so earlier results are dropped
					// rather than duplicated.
					if (offset == 0) {
						favoriteGoods.clear();
					}
					favoriteGoods.addAll(result.goodsList);
					// The footer is hidden when the returned page has fewer than three items; for
					// example, a page of 2 hides it and a page of 20 shows it.
					if (result.goodsList.size() < 3) {
						footerLayout.setVisibility(View.GONE);
					} else {
						footerLayout.setVisibility(View.VISIBLE);
					}
					// The right button is enabled first, then disabled again below if the whole
					// list is empty or the adapter finds no valid goods.
					titleBar.setRightTextColor(R.color.black);
					titleBar.getRightButton().setClickable(true);
					refreshAdapterData();
					// The empty view is attached only after a successful load that produced no
					// items at all.
					if (favoriteGoods.size() == 0) {
						titleBar.setRightTextColor(R.color.text_gray);
						titleBar.getRightButton().setClickable(false);
						listView.setEmptyView(createEmptyView());
					}
					if (adapter.getValidFavoriteGoods().size() == 0) {
						titleBar.setRightTextColor(R.color.text_gray);
						titleBar.getRightButton().setClickable(false);
					}
				} else {
					// Without a successful result the right button is disabled, and the toast
					// reports a data error.
					titleBar.setRightTextColor(R.color.text_gray);
					titleBar.getRightButton().setClickable(false);
					YmToastUtils.showToast(getApplicationContext(), "获取数据错误");
				}
			}

			@Override
			public Object getContextOrFragment() {
				return MyFavoritesActivity.this;
			}

			@Override
			public void onFailed(Throwable ex, int errCode) {
				// A network failure stops both indicators but leaves the list and the title bar
				// state unchanged.
				hideLoadingProgress();
				listView.onRefreshComplete();
				YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));
			}

			@Override
			public void onSuccess(Object data) {
				// The callback was created with MyFavoriteResult.class, which is the type this
				// cast expects.
				handleFavoriteResult((MyFavoriteResult) data);

			}
		});
	}

	private void removeInvalidGoods(final ArrayList<BaseProduct> products) {
		showLoadingProgress();
		MyFavoriteApis.removeInvalidGoods(products, new ResponseCallbackImpl(BaseResponse.class) {
			// On success, the first page is reloaded without a progress dialog so the removed
			// goods drop out of the list; an unsuccessful response only hides the progress.
			public void handleRemoveResponse(BaseResponse response) {
				hideLoadingProgress();
				if (response.isSucceeded()) {
					loadFavorites(0, 20, false);
					YmToastUtils.showToast(getApplicationContext(), "删除收藏成功");
				}
			}

			@Override
			public Object getContextOrFragment() {
				return MyFavoritesActivity.this;
			}

			@Override
			public void onFailed(Throwable ex, int errCode) {
				hideLoadingProgress();
				YmToastUtils.showToast(getApplicationContext(), "失败，请稍后再试");
			}

			@Override
			public void onSuccess(Object data) {
				handleRemoveResponse((BaseResponse) data);
			}
		});
	}

	private void initListView() {
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));// 滑动时停止加载图片
		// The footer is added to the inner ListView returned by getRefreshableView, not to the
		// pull-to-refresh wrapper.
		listView.setShowIndicator(false);
		listView.setOnScrollListener(this);
		footerView = View.inflate(this, R.layout.common_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);
		listView.getRefreshableView().addFooterView(footerView);
		titleBar.setBackgroundColor(Color.WHITE);
	}

	private void bindListeners() {
		// 回到顶部
		scrollTopButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Logs an analytics event with the shown event id and label before scrolling.
				YmAnalysisUtils.customEventWithLable(MyFavoritesActivity.this, "67", "回顶部");
				scrollTop();
			}
		});

		titleBar.setLeftBtnListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				MyFavoritesActivity.this.finish();
			}
		});
		// Tapping anywhere on the title bar also scrolls the list back to the top.
		titleBar.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				scrollTop();
			}
		});

		// Mode.BOTH, set in initAdapter, lets both pull directions reach these callbacks.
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

	}

	@SuppressLint("InflateParams")
	private View createEmptyView() {
		// The inflater comes from the application context, and the view is inflated without a
		// parent because the list attaches it as its empty view.
		View emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_list_empty, null);
		TextView tv_empty = (TextView) emptyView.findViewById(R.id.list_empty);
		TextView tv_empty1 = (TextView) emptyView.findViewById(R.id.list_empty1);
		TextView listEmptyBtn = (TextView) emptyView.findViewById(R.id.list_empty_btn);
		// The second line is hidden, so its text is set but not shown.
		tv_empty1.setVisibility(View.GONE);
		tv_empty.setText("您还没有收藏任何商品");
		tv_empty1.setText("快去寻找你感兴趣的物品吧");
		listEmptyBtn.setText("去首页看看");
		listEmptyBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// Resets the static LogonActivity.from before opening MainActivity with argument
				// 0.
				LogonActivity.from = 0;
				MainActivity.startActivity(MyFavoritesActivity.this, 0);
			}
		});
		return emptyView;
	}

	private void initAdapter() {
		adapter = new MyFavoritesAdapter(this);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
	}

	private void refreshAdapterData() {
		// The adapter's current count is read before the new data is set and is passed along with
		// the full accumulated list.
		adapter.setData(favoriteGoods, adapter.getCount());
	}

	public static void startActivity(Context from) {
		Intent intent = new Intent(from, MyFavoritesActivity.class);
		from.startActivity(intent);
	}

	/**
	 * Public so that code outside this class can pass in the products to remove; only the confirm
	 * button triggers the removal, and cancel just closes the dialog.
	 */
	public void deleteInvalidGoodsDialog(final ArrayList<BaseProduct> products) {
		YmDialog dialog = new YmDialog.Builder(this).setTitle(getString(R.string.remove_all_invalid_dialog_title)).setContent(getString(R.string.remove_all_invalid_dialog_message))
				.setLeftBtn(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeInvalidGoods(products);
					}
				}).setRightBtn(getString(R.string.cancel), null).createYmDialog();
		dialog.show();
	}

	/**
	 * 下拉刷新
	 */
	public void onListPullDown(PullToRefreshBase<ListView> refreshView) {
		// Resets paging to offset zero, so the callback replaces the whole list.
		loadFavorites(0, 20, true);
	}

	/**
	 * 上拉刷新
	 */
	public void onListPullUp(PullToRefreshBase<ListView> refreshView) {
		// Continues where the last page ended; for example, with 40 items loaded this requests
		// offset 40, limit 20.
		loadFavorites(favoriteGoods.size(), 20, false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The button shows once the last visible row passes index 10; for example, first 5 plus 6
		// visible gives 11, so the button becomes visible.
		if ((firstVisibleItem + visibleItemCount) > 10) {
			scrollTopButton.setVisibility(View.VISIBLE);
		} else {
			scrollTopButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 滑动到指定位置
	 */
	public void scrollBottom(int position) {
		// Selects the given row of the inner ListView, which scrolls it into view.
		listView.getRefreshableView().setSelection(position);
	}

	/**
	 * 滑动到顶部
	 */
	public void scrollTop() {
		// Used by both the back-to-top button and the title bar tap.
		listView.getRefreshableView().setSelection(listView.getRefreshableView().getTop());
	}

}
