/*
 * Shows the user's "select to buy" list from the server and lets them tick items, see the count
 * and total, and create an order from the ticked items. onCreate first injects the views, then
 * sets up the adapter and listeners, then loads page 0. requestShoppingList fills the shared
 * groups field, and updateData passes it to the adapter. refreshView then works out the select-all
 * box, count, total and settle button from the adapter's state. The settle click sends the
 * selected on-sale items to checkout and opens ConfirmOrderAcitvity with the returned order id.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.CheckoutApis;
import com.bravero.ymctoc.liequnet.api.MyFavoriteApis;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.ShoppingCartGroup;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.ui.adapter.ShoppingCartAdapter;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.YMJSONResultCallback;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 描述:选择购买
 *
 */
public class SelectBuyActivity extends BaseActivity implements View.OnClickListener {

	@From(R.id.shopping_list_layout)
	private View shoppingListLayout;
	@From(R.id.titleBar)
	private YmTitleBar titleBar;
	@From(R.id.listView)
	PullToRefreshListView listView;
	@From(R.id.select_all_box)
	private CheckBox selectAllBox;
	@From(R.id.settle_button)
	private TextView settleButton;
	@From(R.id.layout_totle_price)
	private TextView totalPriceText;
	
	private ShoppingCartAdapter adapter;
	/**
	 * Holds the loaded groups. Page 0 replaces this list and later pages append to it, so its size
	 * also serves as the offset for the next pull-up.
	 */
	ArrayList<ShoppingCartGroup> groups = new ArrayList<>();
	
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, SelectBuyActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The loading dialog is shown only when asked, and is dismissed only on the success path. On
	 * failure, an error view replaces the list only for page 0; a failed later page keeps what is
	 * already shown.
	 */
	private void requestShoppingList(final int pageIndex, int pageSize, final boolean showLoadingProgreess) {
		if (showLoadingProgreess) {
			showLoadingProgress();
		}
		MyFavoriteApis.requestGetShoppingSelect(pageIndex, pageSize, new YMJSONResultCallback() {
			
			@Override
			public void onFinished(boolean success, String message, final String code, final JSONArray data, long timeStamp) {
				if (success) {
					dismissLoadingProgress();
					listView.onRefreshComplete();
					if (data != null) {
						JSONArray array = data;
						if (pageIndex==0) {
							// An empty first page leaves groups as it was and only refreshes the
							// view.
							if (array.length() == 0) {
								updateData();
								
							}else{
								// The cast succeeds only if the parser really returns an ArrayList
								// at runtime; any other List type throws ClassCastException here.
								groups = (ArrayList<ShoppingCartGroup>) ShoppingCartGroup.parseShoppingListData(array);
								updateData();
							}
						}else{
							groups.addAll(ShoppingCartGroup.parseShoppingListData(array));
							updateData();
						}
					}
				}else {
					listView.onRefreshComplete();
					if (pageIndex == 0) {
						showNetworkErrorView();
					}							
				}	
			}
		});
	}
	
	private void initViews(){
		titleBar.setBackgroundColor(0xffffffff);
		//初始化当前列表状态
		adapter = new ShoppingCartAdapter(this);
		// Pull gestures are off in this mode, so the refresh listener set in initListeners is not
		// fired by the user while it holds.
		listView.setMode(Mode.DISABLED);
		listView.setAdapter(adapter);
		
		selectAllBox.setOnClickListener(this);
		settleButton.setOnClickListener(this);
		// Clears the selection state before any data arrives, so the first refreshView shows zero
		// selected and a disabled settle button.
		selectAll(false);
	}
	
	
	private void selectAll(boolean state) {
		adapter.selectAll(state);
	}
	
	
	private void initListeners(){
		titleBar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//设置下拉监听事件
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				requestShoppingList(0, 20, true);
			}
		});
	}
	
	
	/**
	 * A successful response must carry a first object with a non-empty "orderid" to move on. A
	 * missing object or id shows a parse-error toast. Failure, or empty data, shows the server's
	 * message.
	 */
	private void checkout() {
		showLoadingProgress();
		CheckoutApis.checkoutShoppingSelectItems(
				getSelectedItems(), 
				new YMJSONResultCallback() {
					@Override
					public void onFinished(boolean success, String message, String code, JSONArray data, long timeStamp) {
						dismissLoadingProgress();
						if (success) {
							if (data != null && data.length() > 0) {
								//创建订单成功
								JSONObject object = data.optJSONObject(0);
								if (null != object) {
									String orderId = object.optString("orderid");
									if (!TextUtils.isEmpty(orderId)) {
										ConfirmOrderAcitvity.startActivity(SelectBuyActivity.this, orderId);
									}else{
										Toast.makeText(SelectBuyActivity.this, "订单解析错误", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(SelectBuyActivity.this, "订单解析错误", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(SelectBuyActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(SelectBuyActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}
				}
		);
	}
	
	/**
	 * Reads from the adapter's data, not the groups field (the local name shadows it). An item is
	 * kept only if it is selected and ON_SELL. For example, a group with three items, two selected
	 * but one of those off sale, contributes one item.
	 */
	private ArrayList<ShoppingCartItem> getSelectedItems() {
		ArrayList<ShoppingCartGroup> groups = adapter.getData();
		ArrayList<ShoppingCartItem> items = new ArrayList<ShoppingCartItem>();
		for (ShoppingCartGroup group : groups) {
			for (ShoppingCartItem item : group.shoppingCartItems) {
				if (item.isSelected && item.product.productState == BaseProduct.ProductState.ON_SELL) {
					items.add(item);
				}
			}
		}
		return items;
	}
	
	final void updateData() {
		adapter.setData(groups);
		refreshView();
	}
	
	final View createEmptyView() {
		View view = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
		TextView textView = (TextView) view.findViewById(R.id.empty_tip);
		textView.setText("选择购买为空");
		return view;
	}
	
	/**
	 * By the time the click is delivered the CheckBox has already toggled, so isChecked() gives
	 * the new state to apply to every row.
	 */
	@Override
	public void onClick(View v) {
		if (v == selectAllBox) {
			adapter.selectAll(selectAllBox.isChecked());
			refreshView();
		} else if (v == settleButton) {
			YmAnalysisUtils.customEventWithLable(SelectBuyActivity.this, "14", "结算按钮");
			checkout();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_select_list);
		// The @From fields have no initial value and stay null until this runs. So it must follow
		// setContentView and come before initViews, which uses them.
		Injector.inject(this);
		initViews();
		initListeners();
		requestShoppingList(0, 20, true);
	}

	public void onListPullDown(PullToRefreshBase<ListView> listView) {
		requestShoppingList(0, 20, true);
	}

	public void onListPullUp(PullToRefreshBase<ListView> listView) {
		// The offset is the number of groups already held, not a page number. With 20 groups
		// loaded, this asks for index 20 with no loading dialog.
		requestShoppingList(groups.size(), 20, false);
	}
	
	/**
	 * Recomputes all footer state from the adapter, so it must run after any change to the data or
	 * to the selection.
	 */
	public void refreshView() {
		// Hides the whole list area when the adapter holds no groups.
		shoppingListLayout.setVisibility(adapter.getData().size() > 0 ? View.VISIBLE : View.GONE);
		
		adapter.notifyDataSetChanged();
		selectAllBox.setChecked(adapter.isAllSelected());
		double sum = adapter.getAllSam();
		int count = adapter.getSelectNum();
		// The "#" in the string resource is replaced by the selected count. For example, 3
		// selected items put "3" in place of "#".
		settleButton.setText(getString(R.string.settle_button_text).replace("#", String.valueOf(count)));
		totalPriceText.setText(getString(R.string.shopping_cart_total_price).replace("*", String.valueOf(PriceUtils.formatPrice(sum))));
		// With nothing selected, the button is disabled and gets the black background. That is
		// what stops checkout() from being sent an empty selection by a click.
		settleButton.setEnabled(count != 0);
		if (settleButton.isEnabled()) {
			settleButton.setBackgroundResource(R.drawable.buttonstyle2_red_bg);
		} else {
			settleButton.setBackgroundResource(R.drawable.buttonstyle1_black_bg);
		}
	}
	
	public void scrollBottom() {
		listView.getRefreshableView().setSelection(listView.getRefreshableView().getBottom());
	}

}
