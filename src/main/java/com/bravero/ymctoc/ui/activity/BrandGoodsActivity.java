/*
 * Shows one brand's products in a pull-to-refresh list, with a back-to-top tip and a description
 * that can be expanded or collapsed. onCreate reads the brand from the intent, finds the views,
 * attaches the listeners and then requests the first page. When a downward scroll nears the end of
 * the list, the next page is requested through onPreLoad, and loadingMore holds off further scroll
 * loads until the callback's onFinish clears it. The nested callback appends each page to the
 * shared products list and hands that list to the adapter. A pull on the list discards the list
 * and loads again.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.ProductApis;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Brand;
import com.bravero.ymctoc.ui.adapter.HotAdapter;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

public class BrandGoodsActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private View backToTopView;
	private WebImageView brandLogo;
	private TextView brandTitleText;
	private TextView descriptionText;
	private TextView expandButton;
	private String description;
	PullToRefreshListView listView;
	ArrayList<BaseProduct> products;
	HotAdapter adapter;
	/**
	 * Number of products asked for in each request.
	 */
	private int pageSize = 20;
	/**
	 * How close to the end of the list, in rows, a downward scroll must come to start the next
	 * load; it stays 0 until initListeners sets it to 8.
	 */
	private int preloadLineNum = 0;
	/**
	 * First visible position from the previous onScroll call; comparing against it tells a
	 * downward scroll from an upward one.
	 */
	private int lastFirstVisibleItem = 0;
	/**
	 * Set by onPreLoad and cleared by the callback's onFinish, so scrolling cannot start a second
	 * load while one is open.
	 */
	boolean loadingMore = false;
	TextView loadingTipText;
	private String categoryId;
	private Brand brand;
	private String brandId;
	/**
	 * One callback instance serves every request this screen makes and writes the results back
	 * into this activity.
	 */
	ResponseCallbackImpl<GoodsResult> goodsCallback = new BrandGoodsCallback(this);
	private YmTitleBar titleBar;

	private void initTitleBar() {
		// The brand extra must be present, because its name becomes the title here and every load
		// sends its name and id; startActivity supplies the category_id and brand extras.
		final Intent intent = getIntent();
		categoryId = intent.getStringExtra("category_id");
		brand = (Brand) intent.getSerializableExtra("brand");
		brandId = intent.getStringExtra("brandId");
		titleBar = (YmTitleBar) findViewById(R.id.activity_title_bar);
		titleBar.setLeftVisiable(View.VISIBLE);
		titleBar.setLeftDrawable(R.drawable.back_to_top);
		titleBar.setTitleColor(R.color.black);
		titleBar.setTitle(brand.name);
		titleBar.setBackgroundColor(Color.WHITE);
		titleBar.setLeftBtnListener(new BrandBackListener(this));
	}

	private void initViews() {
		backToTopView = findViewById(R.id.goto_toptips);
		brandLogo = (WebImageView) findViewById(R.id.brand_logo);
		brandTitleText = (TextView) findViewById(R.id.brand_title);
		descriptionText = (TextView) findViewById(R.id.description);
		expandButton = (TextView) findViewById(R.id.expand_button);
		listView = (PullToRefreshListView) findViewById(R.id.brand_goods_list);
		loadingTipText = (TextView) findViewById(R.id.loading_tip);
	}

	private void initListeners() {
		listView.setOnScrollListener(this);
		backToTopView.setOnClickListener(this);
		// Set before initData makes the first request, so the preload threshold is already in
		// place when scrolling begins.
		setPreloadLineNum(8);
		expandButton.setOnClickListener(this);
		listView.setOnRefreshListener(new BrandRefreshListener(this));
	}

	private void initData() {
		description = "ZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARAZARA";
		adapter = new HotAdapter(this);
		listView.setAdapter(adapter);
		loadProducts();
	}

	/**
	 * The offset sent is twice the adapter's current count: with the adapter reporting 20, the
	 * request starts at offset 40 and asks for pageSize (20) products.
	 */
	final void loadProducts() {
		ProductApis.getProductsByBrand(categoryId, brand.name, brand.id, adapter.getCount() * 2, pageSize,
				goodsCallback);
	}

	public static void startActivity(Context context, String categoryId, Brand brand) {
		final Intent intent = new Intent(context, BrandGoodsActivity.class);
		intent.putExtra("category_id", categoryId);
		intent.putExtra("brand", brand);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goto_toptips:
				YmAnalysisUtils.customEventWithLable(BrandGoodsActivity.this, "67", "回顶部");
				listView.getRefreshableView().setSelection(0);
				break;
			case R.id.expand_button:
				// The toggle follows the button's own label: while it reads 展开, the full
				// description is shown and the label becomes 收起; otherwise the text is cut back to
				// its first 99 characters.
				if (expandButton.getText().toString().trim().equals("展开")) {
					expandButton.setText("收起");
					descriptionText.setText(description);
				} else {
					expandButton.setText("展开");
					descriptionText.setText(description.substring(0, 99));
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The init steps run in this order because the listeners need the views found by
		// initViews, and initData starts a request that uses the brand read in initTitleBar.
		setContentView(R.layout.activity_brand_goods);
		initTitleBar();
		initViews();
		initListeners();
		initData();
	}

	public void onPreLoad() {
		if (!loadingMore) {
			loadingMore = true;
			loadProducts();
		}

	}

	public void setPreloadLineNum(int lineNum) {
		this.preloadLineNum = lineNum;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The back-to-top tip appears once the last visible row is past position 10, for example
		// first 5 plus 6 visible gives 11.
		if ((firstVisibleItem + visibleItemCount) > 10) {
			backToTopView.setVisibility(View.VISIBLE);
		} else {
			backToTopView.setVisibility(View.GONE);
		}
		// Only a downward scroll can preload. gap counts the rows below the screen: with a total
		// of 40, first 28 and 6 visible, gap is 6, which is within 8 and triggers a load. At the
		// very bottom gap is 0, which does not.
		if (lastFirstVisibleItem < firstVisibleItem) {
			int gap = totalItemCount - (firstVisibleItem + visibleItemCount);
			if (gap > 0 && gap <= preloadLineNum) {
				onPreLoad();
			}
		}

		lastFirstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * A page of the brand's products, appended to the list; an empty page ends the paging.
	 */
	static class BrandGoodsCallback extends ResponseCallbackImpl<GoodsResult> {
		private final BrandGoodsActivity activity;

		BrandGoodsCallback(BrandGoodsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(GoodsResult result) {
			if (result == null || !result.isSucceeded()) {
				return;
			}
			ArrayList<BaseProduct> page = result.getGoodsList();
			// The list is created on the first page, and again after a refresh has set it to null.
			if (activity.products == null) {
				activity.products = new ArrayList<BaseProduct>();
			}
			// A missing or empty page leaves both the list and the adapter untouched.
			if (page != null && !page.isEmpty()) {
				activity.products.addAll(page);
				activity.adapter.setProducts(activity.products);
				activity.adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFinish() {
			// Releases the scroll-load guard, ends the pull-to-refresh indicator and hides the
			// loading tip.
			activity.loadingMore = false;
			activity.listView.onRefreshComplete();
			activity.loadingTipText.setVisibility(View.GONE);
		}

		@Override
		public Object getContextOrFragment() {
			return activity;
		}
	}

	static class BrandBackListener implements View.OnClickListener {
		private final BrandGoodsActivity activity;

		BrandBackListener(BrandGoodsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * A pull reloads from the first page.
	 */
	static class BrandRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		private final BrandGoodsActivity activity;

		BrandRefreshListener(BrandGoodsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// loadProducts takes its offset from the adapter's count, so the list and the adapter
			// are both cleared before the request is made.
			activity.products = null;
			activity.adapter.setProducts(null);
			activity.loadProducts();
		}
	}
}
